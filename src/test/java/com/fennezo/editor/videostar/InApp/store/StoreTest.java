package com.fennezo.editor.videostar.InApp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.fennezo.editor.videostar.InApp.billing.BillingResult;
import com.fennezo.editor.videostar.InApp.billing.Inventory;
import com.fennezo.editor.videostar.InApp.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreTest {

    /** Records what the store reports. */
    static class Recorder implements StoreHelper.StoreCallback {
        final List<String> events = new ArrayList<>();
        Inventory inventory;
        BillingResult failure;

        @Override public void onProductInfoAvailable(Inventory inventory) { events.add("info"); this.inventory = inventory; }
        @Override public void onFetchInfoFailed() { events.add("infoFailed"); }
        @Override public void onFailed(Purchase purchase, BillingResult result) { events.add("failed"); failure = result; }
        @Override public void onConsumed(Purchase purchase) { events.add("consumed"); }
        @Override public void onPurchased(Purchase purchase) { events.add("purchased"); }
        @Override public void onCancelled(StoreProduct product) { events.add("cancelled"); }
        @Override public void onProductUpdateCompletion() { events.add("update"); }
    }

    @Test
    public void billingAnswersUnpaidAndAPurchaseFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        Store store = new Store(activity, recorder);
        store.setupStoreHelper(activity);
        // Requests made before the set-up has answered wait for it.
        store.getProductInfo(Collections.singletonList("test.pack"));
        store.purchaseProduct(new StoreProduct("test.pack", "Test pack"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(store.mSetUpComplete);
        assertEquals(Arrays.asList("info", "failed"), recorder.events);
        assertFalse(recorder.inventory.hasPurchase("test.pack"));
        assertTrue(recorder.failure.isFailure());
        assertNull(recorder.inventory.getPurchase("test.pack"));
    }
}
