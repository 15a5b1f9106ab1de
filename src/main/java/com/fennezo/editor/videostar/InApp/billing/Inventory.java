/*
 * Holds the result of a store query: product details and owned purchases, each in a map keyed by
 * product id (SKU), where a later entry for the same id replaces the earlier one. Callers fill it
 * through the add methods, then read it by id, as a whole map, or by item type through
 * getSkusForType.
 */
package com.fennezo.editor.videostar.InApp.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    /**
     * getSkuDetailsMap returns this map itself, not a copy, so changes made through it show up
     * here.
     */
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /**
     * Holds one purchase per SKU, so hasPurchase and getPurchase agree on which ids are owned.
     */
    Map<String, Purchase>  purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase( String sku) {
        return purchases.get(sku);
    }

    public Map<String, SkuDetails> getSkuDetailsMap( ) {
        return skuDetails;
    }

    public  void addPurchase( Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public  void addSkuDetails( SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public boolean hasPurchase( String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Returns a list of all owned product IDs of a given type.
     */
    List<String> getSkusForType( String itemType) {
        // The order follows the purchase map's iteration order, which HashMap does not fix; the
        // list is empty when nothing of that type is owned.
        List<String> result = new ArrayList<String>();
        for( Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }
}
