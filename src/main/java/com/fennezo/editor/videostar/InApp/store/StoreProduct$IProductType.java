/*
 * Defines the two product type strings, simple and combined, as interface constants.
 */
package com.fennezo.editor.videostar.InApp.store;

public interface StoreProduct$IProductType {
    public static String SIMPLE = "simple";
    public static String COMBINED = "combined";
}
