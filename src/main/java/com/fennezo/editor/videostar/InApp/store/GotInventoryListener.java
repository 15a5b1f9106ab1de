package com.fennezo.editor.videostar.InApp.store;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.InventoryListener;

/**
 * Receives the owned-items query started by checkForPurchasedItem and getListOfUserPurchasedItems.
 */
class GotInventoryListener implements InventoryListener {
    final Store store;

    GotInventoryListener(Store store) {
        this.store = store;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

        if (result.isFailure()) {

        }
    }

}
