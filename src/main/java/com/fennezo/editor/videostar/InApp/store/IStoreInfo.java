/*
 * Supplies the list of store products to code that needs the catalogue.
 */
package com.fennezo.editor.videostar.InApp.store;

import java.util.ArrayList;

public interface IStoreInfo {

    public ArrayList<StoreProduct> getStoreProducts();

}
