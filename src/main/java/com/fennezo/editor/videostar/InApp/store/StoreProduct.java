/*
 * Models one in-app store product, built through a constructor or filled from JSON by Gson, whose
 * SerializedName keys map the image, id, trial flag, trial length and color fields. Negative
 * sentinel constants mark unset purchase data and non-internal products. Pack members are kept
 * only as their product ids, copied at construction. Remaining trial days are computed on demand
 * from the purchase time.
 */
package com.fennezo.editor.videostar.InApp.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreProduct implements Serializable {
    /**
     * Three distinct negative sentinels: NOT_PURCHASED seeds the purchase date and day fields, and
     * NOT_INTERNAL seeds the internal identifier; UNLIMITED is not referenced in this class.
     */
    public static final int UNLIMITED = -1;
    public static final int NOT_PURCHASED = -2;
    public static final int NOT_INTERNAL = -3;

    private String mCategory;
    private String mProductType;
    private String[] mLinkedProducts = null;
    private String mProductId;
    private String mProductName;

    @SerializedName("bg_img")
    private String mImageName;

    @SerializedName("_id")
    private int mId;

    /**
     * Epoch milliseconds once set, NOT_PURCHASED (-2) until then.
     */
    private long mPurchaseDate = NOT_PURCHASED;
    private String mPrice;
    @SerializedName("trail_pack")
    private boolean mIsTrialPack = false;
    public boolean mIsPurchased;
    private int mDaysLeft = NOT_PURCHASED;
    @SerializedName("trial_days")
    private int mTrailDays =  NOT_PURCHASED;
    private String mProductInfo;
    private int mInternalIdentifier = NOT_INTERNAL;

    @SerializedName("color_code")
    private String mColorCode = "#456789";
    private int mDisplayOrder;

    /**
     * The int purchase date is widened to long, and this constructor leaves the product id null.
     */
    public StoreProduct(String productName, int internalIdentifier, ArrayList<StoreProduct> multiPack, int purchaseDate, String productPrice, String productInfo, int daysLeft ) {
        mProductName = productName;
        mPurchaseDate = purchaseDate;
        mPrice = productPrice;
        mDaysLeft = daysLeft;
        mIsPurchased = false;
        mProductInfo = productInfo;
        mInternalIdentifier = internalIdentifier;
        addLinkedProduct(multiPack);
    }

    /**
     * @param purchaseDate in mili second
     */
    public StoreProduct(String productName, int internalIdentifier, ArrayList<StoreProduct> multiPack, long purchaseDate, String productPrice, String productInfo, int daysLeft ) {
        mProductName = productName;
        mPurchaseDate = purchaseDate;
        mPrice = productPrice;
        mDaysLeft = daysLeft;
        mProductInfo = productInfo;
        mInternalIdentifier = internalIdentifier;
        addLinkedProduct(multiPack);
    }

    /**
     * Sets only id and name, so purchase date and trial days keep NOT_PURCHASED.
     */
    public StoreProduct(String productId, String productName) {
        mProductId = productId;
        mProductName = productName;
    }

    /**
     * Null input leaves mLinkedProducts null, and an empty list gives an empty array; a list of
     * three products gives their three ids in list order.
     */
    private void addLinkedProduct(ArrayList<StoreProduct> multiPack) {
        if (multiPack != null) {
            mLinkedProducts = new String[multiPack.size()];
            for (int i = 0 ; i < multiPack.size() ; i++) {
                mLinkedProducts[i] = multiPack.get(i).getProductId();
            }
        }
    }

    public String getPrice() {
        return mPrice;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getImageName() {
        return mImageName;
    }

    /**
     * @return timestamp in mili second. Or returning NOT_PURCHASED
     */
    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public int getID() {
        return mId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    /**
     * Integer division by 86,400,000 ms rounds partial days down: with a 7-day trial and 3.5 days
     * elapsed, 3 days have passed and 4 are left. The result goes negative after the trial ends,
     * and it is hugely negative while the purchase date is still NOT_PURCHASED; mDaysLeft is not
     * read here.
     */
    public int getDaysLeft() {
        long milisecondPassed = System.currentTimeMillis() - mPurchaseDate;
        int dayPassed = (int) (milisecondPassed / (1000 * 60 * 60 * 24));
        int daysLeft = mTrailDays - dayPassed;
        return daysLeft;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public boolean isTrialPack() {
        return mIsTrialPack;
    }

    /**
     * Returns the stored array itself, so edits made by callers affect this product.
     */
    public String[] getLinkedProducts() {
        return mLinkedProducts;
    }

    /**
     * @param purchaseDate in mili second
     */
    public void setPurchaseDate(long purchaseDate) {
        this.mPurchaseDate = purchaseDate;
    }

    public String getColorCode() {
        return mColorCode;
    }

    public String getProductType() {
        return mProductType;
    }

    /**
     * Shows the internal identifier, not the product id.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{"
               + "Name:" + mProductName
               + ", Id:" + mInternalIdentifier
               + ", Purchased:" + mIsPurchased
               + "}";
    }
}
