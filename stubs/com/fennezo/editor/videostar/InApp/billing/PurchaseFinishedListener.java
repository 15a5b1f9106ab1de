package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's billing: receives the outcome of a purchase flow.
 */
public interface PurchaseFinishedListener {
    void onIabPurchaseFinished(BillingResult result, Purchase info);
}
