package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's billing result: a response code (0 is success) and its message.
 */
public class BillingResult {
    private final int mResponse;
    private final String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponseCode() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == EditHost.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + mMessage + " (" + mResponse + ")";
    }
}
