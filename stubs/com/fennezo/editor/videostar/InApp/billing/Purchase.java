package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's record of one purchase. The billing stand-in never makes one.
 */
public class Purchase {
    private final String mItemType;
    private final String mSku;
    private final long mPurchaseTime;

    public Purchase(String itemType, String sku, long purchaseTime) {
        mItemType = itemType;
        mSku = sku;
        mPurchaseTime = purchaseTime;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }
}
