/*
 * Forwards the result of a purchase flow to the Store's callback, treating a failed result or a
 * missing purchase as failure.
 */
package com.fennezo.editor.videostar.InApp.store;

import android.util.Log;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.Purchase;
import com.fennezo.editor.videostar.InApp.billing.PurchaseFinishedListener;

class PurchaseResultListener implements PurchaseFinishedListener {
    final Store store;

    PurchaseResultListener(Store store) {
        this.store = store;
    }

    // Callback when a purchase is finished
    @Override
    public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
        // A null purchase counts as failure even when the result reports success, so onPurchased
        // never receives null while onFailed may.
        if (result.isFailure()||purchase==null) {

            Log.e("Store", "onIabPurchaseFinished: cancel");
            Log.d("PURCHASE", "Error purchasing: " + result);
            store.mCallback.onFailed(purchase, result);
            return;
        }

        Log.e("PURCHASE", "Successful " + purchase);
        store.mCallback.onPurchased(purchase);
    }
}
