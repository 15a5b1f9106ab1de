/*
 * Wraps the billing helper (EditHost) behind the StoreHelper operations, queuing product-info,
 * purchase and consume requests whenever setup is unfinished or the helper is busy.
 * setupStoreHelper supplies the context and starts setup. The setup listener sets mSetUpComplete
 * and drains the queue through checkForRequestQueue, replaying requests in arrival order or, if
 * setup failed, reporting each one as failed or cancelled. A busy helper is disposed and set up
 * again, with the pending request queued for replay. Results come back through four listener
 * objects that share this instance's callback, inventory and queue.
 */
package com.fennezo.editor.videostar.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.ConsumeException;
import com.fennezo.editor.videostar.InApp.billing.ConsumeFinishedListener;
import com.fennezo.editor.videostar.InApp.billing.EditHost;
import com.fennezo.editor.videostar.InApp.billing.HelperException;
import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.InventoryListener;
import com.fennezo.editor.videostar.InApp.billing.ProductQuery;
import com.fennezo.editor.videostar.InApp.billing.Purchase;
import com.fennezo.editor.videostar.InApp.billing.PurchaseFinishedListener;
import com.fennezo.editor.videostar.InApp.billing.SetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

public class Store implements StoreHelper {
    private static final String TAG = "Store";
    /**
     * Set only by setupStoreHelper and cleared by disposeStoreHelper; beginPurchageProduct casts
     * it to Activity, so it must be an Activity when purchasing.
     */
    Context mContext;
    EditHost mHelper;
    boolean IS_ERROR;
    Inventory mInventory;
    /**
     * True only between a successful setup callback and the next dispose; getProductInfo,
     * purchaseProduct and consumeProduct check it to choose between running now and queuing.
     */
    boolean mSetUpComplete = false;

    StoreCallback mCallback;
    InventoryListener mGotInventoryListener = new GotInventoryListener(this);
    InventoryListener mQueryFinishedListener = new QueryFinishedListener(this);
    PurchaseFinishedListener mPurchaseFinishedListener = new PurchaseResultListener(this);
    ConsumeFinishedListener mConsumeFinishedListener = new ConsumeResultListener(this);

    /**
     * Pending requests, created lazily on first enqueue and drained from the head by
     * checkForRequestQueue.
     */
    private ArrayList<ProductQuery> mRequestObject;
    private static final String api_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static final String DEVELOPER_PAYLOAD = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIB";

    /**
     * Only the callback is kept here; requests made before setupStoreHelper are queued until its
     * setup finishes.
     */
    public Store(Context context, StoreCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setStoreCallback(StoreCallback callback) {

    }

    /**
     * Setup is asynchronous, so requests that arrive before its listener fires are queued and run
     * once it succeeds.
     */
    public void setupStoreHelper(Context context) {
        mContext = context;
        setupStoreInfo();
    }

    /**
     * Appends rather than runs, so the request waits for the next checkForRequestQueue pass.
     */
    private void addToRequestQueue(List<String> productsId, int responseCode) {
        if (mRequestObject == null) mRequestObject = new ArrayList<>();
        ProductQuery request = new ProductQuery(responseCode, productsId);
        mRequestObject.add(request);
    }

    /**
     * Rechecks readiness because checkForRequestQueue calls it directly; when the helper is idle
     * it first ends any pending async operation, then queries details for the given ids, with
     * results going to QueryFinishedListener.
     */
    private void executeProductInfoRequest(List<String> productsId) {
        try {
            if (mSetUpComplete) {
                if (mHelper.isBusy) {
                    restartIAhelper();
                    if (mRequestObject == null) mRequestObject = new ArrayList<>();
                    mRequestObject.add(new ProductQuery(0,
                            productsId));
                } else {
                    Log.e(TAG, "executeProductInfoRequest: ");
                    mHelper.endAsyncOperation();
                    mHelper.queryInventoryAsync(true, productsId, mQueryFinishedListener);
                }
            } else {
                if (mRequestObject == null) mRequestObject = new ArrayList<>();
                mRequestObject.add(new ProductQuery(0,
                        productsId));
            }
        } catch (HelperException e) {
            e.printStackTrace();
        }
    }


    /**
     * Queries owned items without a product list; results go to mGotInventoryListener.
     */
    @Override
    public void checkForPurchasedItem() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (HelperException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposing clears mHelper, which setupStoreInfo needs to be null before it builds a new
     * helper and starts setup again.
     */
    private void restartIAhelper() {
        disposeStoreHelper();
        setupStoreInfo();
    }

    private void getListOfUserPurchasedItems() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (HelperException e) {
            e.printStackTrace();
        }
    }


    /**
     * With setup done and the helper idle, the request runs at once; a busy helper is restarted
     * and the ids are queued as code 0 for replay after the new setup.
     */
    @Override
    public void getProductInfo(List<String> productsId) {
        Log.e(TAG, "getProductInfo: ");
        if (mSetUpComplete) {
            if (mHelper.isBusy) {
                restartIAhelper();
                addToRequestQueue(productsId, 0);
            } else
                executeProductInfoRequest(productsId);
        } else {
            addToRequestQueue(productsId, 0);
        }
    }

    /**
     * Same dispatch as getProductInfo, but requests are queued as code 1 and run through
     * beginPurchageProduct.
     */
    @Override
    public void purchaseProduct(StoreProduct product) {
        if (mSetUpComplete) {
            Log.e("PURCHASE", "set up complete purchase product ");
            if (mHelper.isBusy) {
                disposeStoreHelper();
                setupStoreInfo();
                if (mRequestObject == null) mRequestObject = new ArrayList<>();
                mRequestObject.add(new ProductQuery(1,
                        product));
            } else
                beginPurchageProduct(product);
        } else {
            Log.e(TAG, "put end of queue");
            if (mRequestObject == null) mRequestObject = new ArrayList<>();
            mRequestObject.add(new ProductQuery(1,
                    product));
        }
    }


    @Override
    public void restoreProduct(StoreProduct product) {

    }


    /**
     * Returns false when no helper exists; otherwise the helper decides whether the activity
     * result belongs to it.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Consumption looks the product up in mInventory, so a successful product-info query must have
     * run first; if the inventory holds no purchase for the id, nothing happens and no callback
     * fires.
     */
    @Override
    public void consumeProduct(StoreProduct product) {
        try {
            if (mSetUpComplete) {
                if (mHelper.isBusy) {
                    restartIAhelper();
                    if (mRequestObject == null) mRequestObject = new ArrayList<>();
                    mRequestObject.add(new ProductQuery(2,
                            product));
                } else {
                    Purchase p = mInventory.getPurchase(product.getProductId());
                    if (p != null) {
                        Log.e(TAG, "purchase" + p.getSku());
                        mHelper.consumeAsync(p, mConsumeFinishedListener);
                    }
                }
            } else {
                if (mRequestObject == null) mRequestObject = new ArrayList<>();
                mRequestObject.add(new ProductQuery(2,
                        product));
            }
        } catch (HelperException e) {
            // A helper failure queues the consume as code 2, so a later queue drain retries it.
            if (mRequestObject == null) mRequestObject = new ArrayList<>();
            mRequestObject.add(new ProductQuery(2,
                    product));
            e.printStackTrace();
        }
    }


    /**
     * Synchronous variant that consumes through mHelper.consume on the calling thread; when the
     * helper is busy it only queues the request and does not restart the helper.
     */
    public void consumeProductTest(StoreProduct product) {
        try {
            if (mSetUpComplete) {
                if (mHelper.isBusy) {
                    if (mRequestObject == null) mRequestObject = new ArrayList<>();
                    mRequestObject.add(new ProductQuery(2,
                            product));
                } else {
                    Purchase p = mInventory.getPurchase(product.getProductId());
                    if (p != null) {
                        Log.e(TAG, "purchase" + p.getSku());
                        mHelper.consume(p);
                    }
                }
            } else {
                if (mRequestObject == null) mRequestObject = new ArrayList<>();
                mRequestObject.add(new ProductQuery(2,
                        product));
            }
        } catch (ConsumeException e) {
            e.printStackTrace();
        }
    }

    private void consumeProduct() {

    }

    /**
     * The setup flag is cleared first and mHelper last, so the store reads as not ready even if
     * disposal throws, and setupStoreInfo can afterwards build a new helper.
     */
    public void disposeStoreHelper() {
        mSetUpComplete = false;
        if (mHelper != null) {
            try {
                mHelper.endAsyncOperation();
                mHelper.dispose();
                mContext = null;
            } catch (HelperException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }


    // Request types: 0 = product info, 1 = purchase, 2 = consume
    final void checkForRequestQueue() {

        // Each entry is removed from the head before it is handled, so replay keeps arrival order;
        // for example, a queue of [0, 1] fetches product info and then launches a purchase.
        if (mRequestObject != null) {
            if (mSetUpComplete) {
                while (mRequestObject.size() > 0) {
                    ProductQuery request = mRequestObject.remove(0);
                    if (request.responseCode == 0)
                        executeProductInfoRequest(request.skus);
                    else if (request.responseCode == 1)
                        beginPurchageProduct(request.getProduct());
                    else if (request.responseCode == 2)
                        consumeProduct(request.getProduct());
                }
            } else {
                // After a failed setup, each queued request is reported rather than silently
                // dropped: code 0 as onFetchInfoFailed, codes 1 and 2 as onCancelled, until the
                // queue is empty.
                while (mRequestObject.size() > 0) {
                    ProductQuery request = mRequestObject.remove(0);
                    if (request.responseCode == 0)
                        mCallback.onFetchInfoFailed();
                    else if (request.responseCode == 1)
                        mCallback.onCancelled(request.getProduct());
                    else if (request.responseCode == 2)
                        mCallback.onCancelled(request.getProduct());
                }
            }
        }
    }

    /**
     * Does nothing while a helper exists, so repeated calls don't start a second setup; either
     * setup result sets mSetUpComplete and triggers a queue drain.
     */
    private void setupStoreInfo() {
        Log.e(TAG, "setup store helper");
        if (mHelper == null) {
            mSetUpComplete = false;
            mHelper = new EditHost(mContext, api_key);

            mHelper.startSetup(new SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        Log.e(TAG, "Problem setting up In-app Billing: " + result);
                        IS_ERROR = true;
                        mSetUpComplete = false;
                        checkForRequestQueue();
                    } else {
                        Log.e(TAG, "success " + result);
                        mSetUpComplete = true;
                        IS_ERROR = false;
                        checkForRequestQueue();
                    }
                }
            });
        }
    }

    /**
     * Ends any pending async operation before launching with request code 10001; a helper failure
     * reports the product as cancelled.
     */
    private void beginPurchageProduct(StoreProduct product) {
        try {

            Log.e("PURCHASE", "beginPurchageProduct " );
            if (mHelper != null) {
                mHelper.endAsyncOperation();
            }

            mHelper.launchPurchaseFlow((Activity) mContext,
                    product.getProductId(), 10001,
                    mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
        } catch (HelperException e) {
            e.printStackTrace();
            mCallback.onCancelled(product);
        }
    }

}
