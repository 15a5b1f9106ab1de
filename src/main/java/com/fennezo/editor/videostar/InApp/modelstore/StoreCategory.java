/*
 * Describes one store category as Gson reads it from JSON: display fields mapped from the
 * annotated JSON names, an array of member product ids, and the resolved product list that
 * GateKeepClass fills from those ids. It also keeps an expanded or collapsed state for list
 * display, starting collapsed.
 */
package com.fennezo.editor.videostar.InApp.modelstore;

import com.google.gson.annotations.SerializedName;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreCategory implements Serializable {
    @SerializedName("bg_img")
    private String mImageName;
    @SerializedName("mProductInfo")
    private String mDescription;
    @SerializedName("color_code")
    private String mColorCode = null;
    @SerializedName("inapps_id")
    private int mInAppId;

    /**
     * Null until the constructor or setChildList supplies it; GateKeepClass.createCatogoryList
     * resolves product_list into this list only while it is still null.
     */
    ArrayList<StoreProduct> mLinkedProductId = null;

    /**
     * Has no annotation, so Gson fills it from a JSON key spelled exactly product_list; a null
     * array here breaks the resolution loop in createCatogoryList.
     */
    String   product_list[];
    int _id;
    String category;

    private static final int EXPANDED_VIEW = 1;
    private static final int COLLAPSED = 0;
    /**
     * Meant to hold COLLAPSED (0) or EXPANDED_VIEW (1); setState stores any int without checking
     * it.
     */
    private int state = COLLAPSED;


    public StoreCategory(String category, ArrayList<StoreProduct> productList) {
        this.category = category;
        this.mLinkedProductId = productList;
    }

    public String getCategoryName() {
        return  category;
    }

    public String[] getChildID()
    {
        return product_list;
    }

    public ArrayList<StoreProduct> getChildList() {
        return mLinkedProductId;
    }

    public String getColorCode() {
        return mColorCode;
    }
    public String getDescription() { return mDescription; }

    public String getImageKey() {
        return mImageName;
    }
    public int getInAppId() { return mInAppId; }


    public int getState() {
        return state;
    }

    public void setChildList(ArrayList<StoreProduct> childList) {
        this.mLinkedProductId = childList;
    }

    public void setState(int state) {
        this.state = state;
    }
}
