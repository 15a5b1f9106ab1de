package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's billing: receives the outcome of the app store's billing set-up.
 */
public interface SetupFinishedListener {
    void onIabSetupFinished(BillingResult result);
}
