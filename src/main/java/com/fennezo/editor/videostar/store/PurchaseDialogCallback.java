package com.fennezo.editor.videostar.store;

/**
 * Lets a caller show a purchase dialog for a named product and type, or hide it.
 */
public interface PurchaseDialogCallback {
    void showPurchaseDialog(String productName, int type);
    void hidePurchaseDialog();
}
