/*
 * Seeds the app-wide GateKeepClass with three products parsed from JSON and two categories, then
 * opens the store. The packs page must list the combined product and the single-items page both
 * individual ones. Tapping the pack starts DZStoreExpandedActivity, which the test builds itself
 * from the captured intent before checking its title and contents and pressing buy. The @After
 * hook empties the catalogue, because GateKeepClass outlives each test.
 */
package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.fragments.DZStoreComboFragment;
import com.fennezo.editor.videostar.fragments.DZStoreIndividualFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The store lists the catalogue's packs and single items; a pack opens in full, and buying it
 * answers unpaid (the billing stand-in), so nothing is unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class DZStoreActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gson reads the single-quoted, unquoted-name JSON used below and fills the named fields of
     * StoreProduct directly.
     */
    private static StoreProduct product(String json) {
        return new Gson().fromJson(json, StoreProduct.class);
    }

    /** The catalogue lives in the app-wide GateKeepClass: the next test starts without it. */
    @After
    public void clearCatalogue() {
        GateKeepClass gateKeeper = GateKeepClass.getInstance(app);
        // Empty lists, not null, replace both the product map and the category list.
        gateKeeper.createHashMapOfProducts(new ArrayList<StoreProduct>());
        gateKeeper.createCatogoryList(new ArrayList<StoreCategory>());
    }

    private static void idle() {
        // One second of main-looper time runs posted fragment and adapter work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Finds the page fragment of the given class among the store's fragments and lays out its
     * store_list so rows are bound. Throws AssertionError naming the page when no such fragment
     * exists.
     */
    private static RecyclerView list(DZStoreActivity store, Class<? extends Fragment> page) {
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.store_list);
                list.measure(720, 1280);
                list.layout(0, 0, 720, 1280);
                return list;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    @Test
    public void listsTheCatalogueAndAPurchaseAnswersUnpaid() {
        // A made-up catalogue: a pack of a theme and a filter, and the two single items.
        StoreProduct theme = product("{mProductId:'test.theme', mProductName:'Neon theme', mProductType:'individual', _id:3}");
        StoreProduct filter = product("{mProductId:'test.filter', mProductName:'Mono filter', mProductType:'individual', _id:4}");
        // mLinkedProducts names the two individual products by id, and the expanded screen lists
        // their names.
        StoreProduct pack = product("{mProductId:'test.pack', mProductName:'Party pack', mProductType:'combined',"
                + " mProductInfo:'A theme and a filter', mLinkedProducts:['test.theme','test.filter'], _id:1}");
        GateKeepClass gateKeeper = GateKeepClass.getInstance(app);
        gateKeeper.createHashMapOfProducts(new ArrayList<>(Arrays.asList(pack, theme, filter)));
        gateKeeper.createCatogoryList(new ArrayList<>(Arrays.asList(
                new StoreCategory("Themes", new ArrayList<>(Arrays.asList(theme))),
                new StoreCategory("Filters", new ArrayList<>(Arrays.asList(filter))))));

        DZStoreActivity store = Robolectric.buildActivity(DZStoreActivity.class, new Intent(app, DZStoreActivity.class))
                .setup().visible().get();
        idle();

        RecyclerView packs = list(store, DZStoreComboFragment.class);
        // Only the combined product appears on the packs page; the two individual ones appear on
        // the other page.
        assertEquals(1, packs.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = packs.findViewHolderForAdapterPosition(0);
        assertEquals("Party pack", ((TextView) row.itemView.findViewById(R.id.store_item_title)).getText().toString());
        assertEquals(2, list(store, DZStoreIndividualFragment.class).getAdapter().getItemCount());

        // The pack opens in full ...
        row.itemView.findViewById(R.id.root_layout).performClick();
        idle();
        // Robolectric records the started intent without launching the screen, so the test builds
        // DZStoreExpandedActivity from that intent next.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DZStoreExpandedActivity.class.getName(), opened.getComponent().getClassName());
        // Pauses the store as the system would before the expanded screen comes up.
        store.onPause();
        DZStoreExpandedActivity expanded = Robolectric.buildActivity(DZStoreExpandedActivity.class, opened).setup().visible().get();
        idle();
        assertEquals("Party pack", ((TextView) expanded.findViewById(R.id.expanded_title)).getText().toString());
        String contents = ((TextView) expanded.findViewById(R.id.expanded_contents)).getText().toString();
        assertTrue(contents, contents.contains("Neon theme") && contents.contains("Mono filter"));

        // ... and buying it answers unpaid: nothing is owned, the pack can still be bought.
        Button buy = (Button) expanded.findViewById(R.id.expanded_buy);
        buy.performClick();
        idle();
        // Neither the pack nor a linked item is marked purchased, and the gatekeeper agrees.
        assertFalse(pack.mIsPurchased);
        assertFalse(gateKeeper.isPurchased(pack));
        assertFalse(theme.mIsPurchased);
        // The button stays enabled and its label still begins with the store_buy text, so the pack
        // can be bought again.
        assertTrue(buy.isEnabled());
        assertTrue(buy.getText().toString().startsWith(app.getString(R.string.store_buy)));
    }
}
