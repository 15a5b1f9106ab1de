/*
 * Callback that receives a finished inventory query's result together with the filled Inventory.
 */
package com.fennezo.editor.videostar.InApp.billing;

public interface InventoryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inv);
}
