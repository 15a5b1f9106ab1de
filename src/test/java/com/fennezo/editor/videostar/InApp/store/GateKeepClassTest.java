/*
 * Exercises GateKeepClass against a small catalogue built from JSON. Products and categories are
 * fed in first, and purchases then arrive as a hand-built Inventory through the same
 * onProductInfoAvailable callback the billing side uses. The tests then read ownership, purchase
 * counts and store callbacks. Every test but the last starts from the catalogue made in setUp; the
 * last builds its own instance with nothing fed in.
 */
package com.fennezo.editor.videostar.InApp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.Purchase;
import com.fennezo.editor.videostar.InApp.billing.SkuDetails;
import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GateKeepClassTest {
    /**
     * Kept as a long: 30 * DAY is 2,592,000,000 ms, more than an int can hold (2,147,483,647), so
     * an int constant would overflow in the trial test's purchase times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private GateKeepClass gateKeeper;
    private StoreProduct theme;
    private StoreProduct filter;
    private StoreProduct combo;
    private StoreProduct trial;

    /**
     * Gson matches the JSON keys to StoreProduct's fields by name; the unquoted keys and single
     * quotes are accepted because Gson reads a String leniently.
     */
    private static StoreProduct product(String json) {
        return new Gson().fromJson(json, StoreProduct.class);
    }

    /**
     * Copies into a growable ArrayList, the type the GateKeepClass methods are given, since
     * Arrays.asList alone returns a fixed-size list.
     */
    private static ArrayList<StoreProduct> list(StoreProduct... products) {
        return new ArrayList<>(Arrays.asList(products));
    }

    /** A made-up catalogue: a theme, a filter, a pack linking both and a 7-day trial effect. */
    @Before
    public void setUp() {
        theme = product("{mProductId:'test.theme', mInternalIdentifier:401}");
        filter = product("{mProductId:'test.filter', mInternalIdentifier:402}");
        combo = product("{mProductId:'test.combo', mInternalIdentifier:400, mLinkedProducts:['test.theme','test.filter']}");
        trial = product("{mProductId:'test.trial', mInternalIdentifier:403, trail_pack:true, trial_days:7}");
        gateKeeper = new GateKeepClass(RuntimeEnvironment.getApplication());
        gateKeeper.createHashMapOfProducts(list(theme, filter, combo, trial));
        gateKeeper.createCatogoryList(new ArrayList<>(Arrays.asList(
                new StoreCategory("Themes", list(theme, combo)),
                new StoreCategory("Filters", list(filter)),
                new StoreCategory("Visual FX", list(trial)))));
    }

    /**
     * Plays the billing side's answer: a fresh Inventory holding only this SKU, priced "1", with
     * one purchase at the given time.
     */
    private void storeReports(String sku, long purchaseTime) {
        Inventory inventory = new Inventory();
        inventory.addSkuDetails(new SkuDetails(sku, "1"));
        inventory.addPurchase(new Purchase("inapp", sku, purchaseTime));
        gateKeeper.onProductInfoAvailable(inventory);
    }

    @Test
    public void ownershipFollowsTheCatalogueAndThePurchases() {
        assertFalse(gateKeeper.isThemeOwned(401));
        assertFalse(gateKeeper.isFilterOwned(402));
        assertTrue("an id no product lists is free", gateKeeper.isThemeOwned(999));
        assertTrue("a missing category throws nothing", gateKeeper.isAudioIAOwned(401));
        assertTrue(gateKeeper.isViztuneOwned(1));

        // Buying the pack alone is expected to make both ids it links, 401 and 402, count as
        // owned, while 403, which it does not link, stays unowned.
        storeReports("test.combo", System.currentTimeMillis());
        assertTrue("the pack unlocks what it links", gateKeeper.isThemeOwned(401));
        assertTrue(gateKeeper.isFilterOwned(402));
        assertFalse(gateKeeper.isVideoIAOwned(403));
    }

    @Test
    public void aTrialPackIsConsumedOnceThirtyDaysHavePassed() {
        // A trial purchase stamped 30 days back is still expected to count as owned; the second
        // report moves it one day further back, to 31 days, where it no longer is.
        storeReports("test.trial", System.currentTimeMillis() - 30 * DAY);
        assertTrue(gateKeeper.isVideoIAOwned(403));

        storeReports("test.trial", System.currentTimeMillis() - 31 * DAY);
        assertFalse(gateKeeper.isVideoIAOwned(403));
    }

    @Test
    public void theHomeScreensTestConsumeConsumesTheListedPurchasesAndCountsThoseLeft() {
        Inventory inventory = new Inventory();
        for (String sku : new String[]{"test.theme", "test.filter"}) {
            inventory.addSkuDetails(new SkuDetails(sku, "1"));
            inventory.addPurchase(new Purchase("inapp", sku, System.currentTimeMillis()));
        }
        gateKeeper.onProductInfoAvailable(inventory);
        assertEquals(2, gateKeeper.fetchPurchaseItems());

        // The unknown SKU is expected to be passed over without an error; only test.theme is
        // consumed, so theme 401 stops being owned and the count drops from 2 to 1.
        gateKeeper.consumePurchaseItems(Arrays.asList("test.theme", "no.such.product"));
        assertFalse(gateKeeper.isThemeOwned(401));
        assertEquals(1, gateKeeper.fetchPurchaseItems());
    }

    @Test
    public void theBillingStandInAnswersUnpaidAndAPurchaseUnlocksNothing() {
        // Records each callback as a string in call order, so the assertion below also checks that
        // no other callback fired and that the fetch came before the failure.
        final List<String> events = new ArrayList<>();
        gateKeeper.setHelperCallback(new StoreHelper.IUIStoreCallback() {
            @Override public void onStoreInfoFetchComplete(boolean isSuccess) { events.add("fetched " + isSuccess); }
            @Override public void onError(StoreProduct product) { events.add("error"); }
            @Override public void onPurchase(StoreProduct product) { events.add("purchased"); }
            @Override public void onFailed(StoreProduct product, int code) { events.add("failed " + code); }
            @Override public void onConsumed(StoreProduct product) { events.add("consumed"); }
        });
        gateKeeper.setUpStoreHelper(Robolectric.buildActivity(Activity.class).setup().get());
        gateKeeper.updateStoreInfor();
        gateKeeper.purchaseProduct(theme);
        // Runs whatever was posted to the main thread, so callbacks delivered by posting are in
        // events before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        // The fetch is expected to report success and the purchase to fail with code 3, with
        // neither onPurchase nor onError called.
        assertEquals(Arrays.asList("fetched true", "failed 3"), events);
        assertFalse(theme.mIsPurchased);
        assertFalse(gateKeeper.isThemeOwned(401));
        assertFalse(gateKeeper.isWaterMarkPurchased());
    }

    @Test
    public void withACatalogueThatDecodesToNothingTheStoreStillAnswers() {
        GateKeepClass empty = new GateKeepClass(RuntimeEnvironment.getApplication());
        empty.fetchProductInfo();
        empty.getServerUpdate();
        empty.fetchStoreInfo();

        // With both lists empty, ownership falls back to the unlisted-id case: 401 counts as
        // owned, while the watermark still reads as not purchased.
        assertTrue(empty.getCategory().isEmpty());
        assertTrue(empty.getProductList().isEmpty());
        assertTrue(empty.isThemeOwned(401));
        assertFalse(empty.isWaterMarkPurchased());
    }
}
