/*
 * Relays the outcome of an asynchronous consume back to the owning Store, notifying its callback
 * and then replaying any requests queued while the helper was busy.
 */
package com.fennezo.editor.videostar.InApp.store;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.ConsumeFinishedListener;
import com.fennezo.editor.videostar.InApp.billing.Purchase;

class ConsumeResultListener implements ConsumeFinishedListener {
    final Store store;

    ConsumeResultListener(Store store) {
        this.store = store;
    }

    // Called when consumption is complete
    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {

        if (result.isSuccess()) {
            store.mCallback.onConsumed(purchase);
            // Draining happens only after success, so requests queued during a failed consume stay
            // queued.
            store.checkForRequestQueue();
        }

    }
}
