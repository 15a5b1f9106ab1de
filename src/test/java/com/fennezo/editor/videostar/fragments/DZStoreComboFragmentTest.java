/*
 * Points the app's cloud path at the test server's store_graphics folder and places one pack,
 * parsed from JSON, in the GateKeepClass catalogue. It then opens DZStoreActivity and finds the
 * DZStoreComboFragment's list. The test polls row 0 until its image is a bitmap, then checks the
 * bitmap's width and the path the server was asked for. The @After method empties the app-wide
 * catalogue and the cloud path again.
 */
package com.fennezo.editor.videostar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZStoreActivity;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A pack's image in the store's pack list loads from the store graphics under the cloud path the
 * server gives, in the folder of the screen's density.
 */
@RunWith(RobolectricTestRunner.class)
public class DZStoreComboFragmentTest {

    /**
     * As in the feed tests, the server rule is outermost, so it outlives the ThreadsEnded check.
     */
    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();
    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    /**
     * Robolectric's application for this test; the test and clearStore both use it to reach the
     * same singletons.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The catalogue and the cloud path are app-wide: the next test starts without them. */
    @After
    public void clearStore() {
        // Empty product and category lists and a null cloud path restore the store state for the
        // next test.
        GateKeepClass gateKeeper = GateKeepClass.getInstance(app);
        gateKeeper.createHashMapOfProducts(new ArrayList<StoreProduct>());
        gateKeeper.createCatogoryList(new ArrayList<StoreCategory>());
        AppPreferences.getInstance(app).setCloudPath(null);
    }

    /**
     * Lays out 720x1280 so row 0 is bound before its ImageView is read. Anything other than a
     * BitmapDrawable, such as the pack's colour shown beforehand, gives null.
     */
    private static Bitmap shownImage(RecyclerView list) {
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        Drawable image = ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.store_image)).getDrawable();
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    @Test
    public void aPacksImageLoadsFromTheStoreGraphics() throws Exception {
        // The cloud path as the server's config gives it, and a made-up pack whose image is there.
        AppPreferences.getInstance(app).setCloudPath(servers.server().baseUrl() + "/store_graphics/");
        // Gson reads this form with single quotes and unquoted keys. The keys are StoreProduct's
        // field names, and bg_img gives the image's file name under the cloud path.
        StoreProduct pack = new Gson().fromJson("{mProductId:'test.pack', mProductName:'Party pack', mProductType:'combined',"
                + " mLinkedProducts:['test.theme'], bg_img:'party_pack.png', _id:1}", StoreProduct.class);
        // The catalogue is filled before the activity is built, so the pack is already there when
        // the store screen loads.
        GateKeepClass.getInstance(app).createHashMapOfProducts(new ArrayList<>(Arrays.asList(pack)));

        // setup and visible take the activity through its start-up and attach its window, so the
        // fragments' views exist.
        DZStoreActivity store = Robolectric.buildActivity(DZStoreActivity.class, new Intent(app, DZStoreActivity.class))
                .setup().visible().get();
        RecyclerView packs = null;
        // Of the attached fragments only the combo fragment's list is kept.
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DZStoreComboFragment) {
                packs = (RecyclerView) fragment.getView().findViewById(R.id.store_list);
            }
        }

        // The row shows the pack's colour until the image arrives.
        long deadline = System.currentTimeMillis() + 10000;
        Bitmap image;
        // Each pass lays the row out again, runs 50 ms of the main looper and sleeps 10 ms. The
        // assertion fails once 10 s have passed without a bitmap.
        while ((image = shownImage(packs)) == null) {
            assertTrue("the pack's image never loaded", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The width is that of the image file the server serves.
        assertEquals(16, image.getWidth());
        // The path is the cloud path, then the density folder, then bg_img. Robolectric's default
        // screen is mdpi, so the folder is MDPI.
        assertTrue(servers.server().requests().contains("/store_graphics/MDPI/party_pack.png"));
    }
}
