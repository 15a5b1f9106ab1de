/*
 * Pairs a store response code with either one product or a list of product ids, depending on which
 * constructor is used; the field the other constructor skips stays null.
 */
package com.fennezo.editor.videostar.InApp.billing;

import com.fennezo.editor.videostar.InApp.store.StoreProduct;

import java.util.List;

public class ProductQuery {
    private StoreProduct product;

    public List<String> skus;
    
    public int responseCode = -1;

    public ProductQuery(int responseCode,StoreProduct product) {
        this.product = product;
        this.responseCode = responseCode;
    }

    public ProductQuery(int responseCode,List<String> skus) {

        this.skus = skus;
        this.responseCode = responseCode;
    }

    public StoreProduct getProduct() {
        return product;
    }
}
