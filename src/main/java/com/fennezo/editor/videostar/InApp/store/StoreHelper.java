package com.fennezo.editor.videostar.InApp.store;

import android.content.Intent;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.Purchase;

import java.util.List;

/**
 * Store API; an implementation queues requests made before its setup completes.
 */
public interface StoreHelper {
    ////////////////////////////////////
    // PUBLIC METHODS
    ////////////////////////////////////
    void setStoreCallback(StoreCallback callback);

    void getProductInfo(List<String> productsId);// To Fetch Product Info from google store.

    void purchaseProduct(StoreProduct product);//For Buying particular product from google store.

    void restoreProduct(StoreProduct product);//For restoring purchased product.

    void consumeProduct(StoreProduct product);//For consume the product.

    boolean handleActivityResult(int requestCode, int resultCode, Intent data); // For handling purchase status

    void checkForPurchasedItem();//For Fetching all purchased product

    /**
     * Results of StoreHelper requests. When setup fails, onFetchInfoFailed and onCancelled also
     * answer the requests that were queued.
     */
    interface StoreCallback {
        void onProductInfoAvailable(Inventory inventory);

        void onFetchInfoFailed();

        void onFailed(Purchase purchase, BillingResult billingResult);

        void onConsumed(Purchase purchase);

        void onPurchased(Purchase purchase);

        void onCancelled(StoreProduct product);

        void onProductUpdateCompletion();
    }

    /**
     * UI-level callbacks keyed by StoreProduct rather than by Purchase.
     */
    interface IUIStoreCallback {
        void onStoreInfoFetchComplete(boolean isSuccess);

        void onError(StoreProduct product);

        void onPurchase(StoreProduct product);

        void onFailed(StoreProduct product, int code);

        void onConsumed(StoreProduct product);
    }


}
