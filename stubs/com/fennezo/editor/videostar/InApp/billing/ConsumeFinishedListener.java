package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's billing: receives the outcome of a consume.
 */
public interface ConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
