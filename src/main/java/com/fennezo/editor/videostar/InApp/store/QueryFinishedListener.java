/*
 * Receives product-info query results for the Store, caches a successful inventory, and reports
 * success or failure to the Store's callback.
 */
package com.fennezo.editor.videostar.InApp.store;

import android.util.Log;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.InventoryListener;

class QueryFinishedListener implements InventoryListener {
    final Store store;

    QueryFinishedListener(Store store) {
        this.store = store;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            Log.e("Store", "onQueryInventoryFinished: fail "+result.getMessage());
            store.mCallback.onFetchInfoFailed();
        } else {
            Log.e("Store", "onQueryInventoryFinished: success");
            // The inventory is stored before the callback runs, so a callback that consumes right
            // away finds the purchase in it.
            store.mInventory=inventory;
            store.mCallback.onProductInfoAvailable(inventory);
        }
    }

}
