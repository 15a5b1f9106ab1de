/*
 * Builds and holds one shared catalogue of StoreProduct entries: getInstance creates the instance
 * lazily and fills it through init, and getStoreProducts hands out the list itself. The catalogue
 * mixes single items with packs whose sub-product lists reuse the same objects, and the trial
 * pack's expiry is set one day before init ran.
 */
package com.fennezo.editor.videostar.InApp.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StoreInfo implements IStoreInfo {

    private static final boolean VERBOSE = true;

    private static final String TAG = StoreInfo.class.getSimpleName();
    /**
     * getInstance runs init only when it creates this instance.
     */
    private static StoreInfo sStoreInfo = null;
    private ArrayList<StoreProduct> mStoreProducts = new ArrayList<>();

    public static StoreInfo getInstance() {
        if (sStoreInfo == null) {
            sStoreInfo = new StoreInfo();
            sStoreInfo.init();
        }
        return sStoreInfo;
    }

    ///////////////////////////////////
    // Private Methods
    ///////////////////////////////////
    private long getTimeOffsetToday(int offset) {
        // Adds offset calendar days to the current time and returns epoch milliseconds; for
        // example, offset -1 gives the same time of day one day earlier.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        Date d = cal.getTime();
        long time = d.getTime();
        return time;
    }

    @Override
    public ArrayList<StoreProduct> getStoreProducts() {
        // Returns the live list, so any change a caller makes alters the shared catalogue.
        return mStoreProducts;
    }

    /////////////////////////////////////////////
    // public methods
    ////////////////////////////////////////////
    public void init() {
        // Each call appends the full set again, so calling init on an instance that is already
        // filled duplicates every entry.
        StoreProduct product;

        product = new StoreProduct("Buy RGB Split Effect", 8, null, -2, "1.99f", null, -2);
        product.setProductId("com.fennezo.editor.videostar.visual_fx_rgb_split");
        mStoreProducts.add(product);

        // The five effects below go into both the top-level list and this list as the same
        // objects, so a change to one shows in both places.
        ArrayList<StoreProduct> subProducts = new ArrayList<>();
        StoreProduct subProduct1 = new StoreProduct("Buy Jitter", 10, null, -2, "1.99f", null, -2);
        subProduct1.setProductId("com.fennezo.editor.videostar.visual_fx_jitter");
        mStoreProducts.add(subProduct1);

        StoreProduct subProduct2 = new StoreProduct("Buy Flicker", 6, null, -2, "1.99f", null, -2);
        subProduct2.setProductId("com.fennezo.editor.videostar.flicker");
        mStoreProducts.add(subProduct2);


        StoreProduct subProduct3 = new StoreProduct("Buy LineArt", 35, null, -2, "1.99f", null, -2);
        subProduct3.setProductId("com.fennezo.editor.videostar.visual_fx_lineart");
        mStoreProducts.add(subProduct3);

        StoreProduct subProduct4 = new StoreProduct("Buy Shake", 35, null, -2, "1.99f", null, -2);
        subProduct4.setProductId("com.fennezo.editor.videostar.shake");
        mStoreProducts.add(subProduct4);

        subProducts.add(product);
        subProducts.add(subProduct1);
        subProducts.add(subProduct2);
        subProducts.add(subProduct3);
        subProducts.add(subProduct4);

        // The pack's sub-products are the five effects collected above, in the list built before
        // the pack.
        StoreProduct visualFxPack = new StoreProduct("Visual FX Pack", -3, subProducts, -2, "1.99f", "FREE for 1 month- All Themes - All Filters", -2);
        visualFxPack.setProductId("com.fennezo.editor.videostar.visualfx_pack");
        mStoreProducts.add(visualFxPack);


        StoreProduct product1 = new StoreProduct("Buy Chipmunk", 101, null, -2, "1.99f", null, -2);
        product1.setProductId("com.fennezo.editor.videostar.audio_fx_chipmunk");
        mStoreProducts.add(product1);

        // Built but not added to the store list
        StoreProduct backgroundTracks = new StoreProduct("Background Tracks", -3, subProducts, getTimeOffsetToday(-1), "1.99f", " All Background track", -1);
        // Shares the subProducts list with visualFxPack, so both see the same five items.
        backgroundTracks.setProductId("com.fennezo.editor.videostar.background_music");

        StoreProduct hipHopTheme = new StoreProduct("Buy 'Hip-Hop' Theme", 405, null, -2, "1.99f", null, -2);
        hipHopTheme.setProductId("com.fennezo.editor.videostar.theme_hiphop");
        mStoreProducts.add(hipHopTheme);

        StoreProduct blockbusterTheme = new StoreProduct("Buy 'Blockbuster' Theme", 510, null, -2, "1.99f", null, -2);
        blockbusterTheme.setProductId("com.fennezo.editor.videostar.filter_blockbuster");
        mStoreProducts.add(blockbusterTheme);

        StoreProduct oldSchoolTheme = new StoreProduct("Buy 'Old School' Theme", 512, null, -2, "1.99f", null, -2);
        oldSchoolTheme.setProductId("com.fennezo.editor.videostar.filter_old_school");
        mStoreProducts.add(oldSchoolTheme);

        StoreProduct musicTrack = new StoreProduct("Buy 'MIGRD Funk Junk' Music Track", 1005, null, -2, "1.20f", null, -2);
        musicTrack.setProductId("com.fennezo.editor.videostar.background_track_migrd_funk_junk");
        mStoreProducts.add(musicTrack);


        // Computed once during init, so it marks a day before the catalogue was built, not a day
        // before each later read.
        long expiryTime = getTimeOffsetToday(-1);
        ArrayList<StoreProduct> subProductsPack_1 = new ArrayList<>();

        // The trial pack bundles ten entries, including visualFxPack, whose own list repeats the
        // five effects; musicTrack is left out.
        subProductsPack_1.add(product);
        subProductsPack_1.add(subProduct1);
        subProductsPack_1.add(subProduct2);
        subProductsPack_1.add(subProduct3);
        subProductsPack_1.add(subProduct4);
        subProductsPack_1.add(visualFxPack);
        subProductsPack_1.add(hipHopTheme);
        subProductsPack_1.add(blockbusterTheme);
        subProductsPack_1.add(oldSchoolTheme);
        subProductsPack_1.add(product1);

        // Reassigning product leaves the earlier RGB Split object in both lists; this trial pack
        // becomes the twelfth and last top-level entry.
        product = new StoreProduct("One Month Trial Pack", -3, subProductsPack_1, expiryTime, "1.99f", "FREE for 1 month- All Themes - All Filters", -1);
        product.setProductId("com.fennezo.editor.videostar.trail_pack");
        mStoreProducts.add(product);
    }

}
