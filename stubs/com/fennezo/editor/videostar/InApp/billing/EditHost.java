package com.fennezo.editor.videostar.InApp.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the app store's in-app billing helper (an outside service). It answers unpaid: set-up
 * succeeds, an inventory query finds no purchase, a purchase answers that billing is unavailable and a
 * consume that nothing is owned. Every callback comes on the main looper.
 */
public class EditHost {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Never set: the stand-in runs no operation that takes time. */
    public boolean isBusy = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EditHost(Context context, String base64PublicKey) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void endAsyncOperation() {
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryListener listener)
            throws HelperException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory());
            }
        });
    }

    public void queryInventoryAsync(InventoryListener listener) throws HelperException {
        queryInventoryAsync(false, null, listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String extraData) throws HelperException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing unavailable: no app store here."), null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws HelperException {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new BillingResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    /**
     * Throws for every purchase without contacting a store, unlike the store's helper, whose
     * consume returns normally when the store accepts it.
     */
    public void consume(Purchase purchase) throws ConsumeException {
        throw new ConsumeException("Item not owned: " + purchase.getSku());
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws HelperException {
    }
}
