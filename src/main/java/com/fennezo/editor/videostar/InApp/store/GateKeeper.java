/*
 * Ownership queries that report whether content with a given internal identifier is unlocked, one
 * per content group, plus a lookup of the products tied to an identifier and a direct check on one
 * product.
 */
package com.fennezo.editor.videostar.InApp.store;

import java.util.ArrayList;

public interface GateKeeper {

	public boolean isVideoIAOwned(int identifier);
	
	public boolean isAudioIAOwned(int identifier);
	
	public boolean isFilterOwned(int identifier);
	
	public boolean isThemeOwned(int identifier);

	public ArrayList<StoreProduct> getProductsForIdentifier(int identifier);

    public boolean isPurchased(StoreProduct product);

    public boolean isViztuneOwned(int identifier);
}
