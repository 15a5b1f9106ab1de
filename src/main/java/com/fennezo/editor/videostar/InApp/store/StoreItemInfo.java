/*
 * Builds a fresh list of StoreProduct entries, each pairing a dotted product id with a readable
 * label, grouped in order as products, theme, filters, visual effects, audio effect and audio
 * tracks.
 */
package com.fennezo.editor.videostar.InApp.store;

import java.util.ArrayList;

public class StoreItemInfo {

    /**
     * Static and stateless: each call returns a new list of 19 entries, so callers may change it
     * without affecting later calls.
     */
    public static ArrayList<StoreProduct> fetchAllStoreProductData() {
        ArrayList<StoreProduct> storeProducts = new ArrayList<>();

        // Product
        storeProducts.add(new StoreProduct("com.obnevex.testapp.remove_watermark", "Remove Watermark"));
        // These ids use a different package prefix from the ones StoreInfo.init assigns, so the
        // two catalogues share no ids.
        storeProducts.add(new StoreProduct("com.obnevex.testapp.trail_pack", "One Month Trial Pack"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.visualfx_pack", "Visual FX Pack"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_music", "Background Music Pack"));

        // Theme
        storeProducts.add(new StoreProduct("com.obnevex.testapp.theme_hiphop", "HipHop"));

        // Filter
        storeProducts.add(new StoreProduct("com.obnevex.testapp.filter_blockbuster", "Blockbuster"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.filter_old_school", "Old School"));

        //Visual effect
        storeProducts.add(new StoreProduct("com.obnevex.testapp.visual_fx_rgb_split", "RGB Split"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.visual_fx_jitter", "Jitter"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.flicker", "Flicker"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.shake", "Shake"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.visual_fx_lineart", "Lineart"));

        //Audio effect
        storeProducts.add(new StoreProduct("com.obnevex.testapp.audio_fx_chipmunk", "Chipmunk"));

        //Audio tracks
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_track_energetic", "Energetic"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_track_tropical", "Tropical"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_track_reflection", "Reflection"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_track_rebelling", "Rebelling"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_track_westwings", "Westwings"));
        storeProducts.add(new StoreProduct("com.obnevex.testapp.background_track_chill", "Chill"));
        // The list keeps insertion order, so index positions follow the grouping above.
        return storeProducts;
    }
}
