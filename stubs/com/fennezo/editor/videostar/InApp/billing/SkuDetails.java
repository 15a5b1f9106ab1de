package com.fennezo.editor.videostar.InApp.billing;

/**
 * Stand-in for the app store's details of one product: its id and its price text.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
