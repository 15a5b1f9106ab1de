package com.fennezo.editor.videostar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.CommunityActivity;
import com.fennezo.editor.videostar.activity.DZExpiryActivity;
import com.fennezo.editor.videostar.activity.DZMainActivity;
import com.fennezo.editor.videostar.activity.SplashScreenActivity;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The startup service's server update, started as the splash starts it, stores the server's
 * config and reloads the store; the home screen's feedback item then follows the stored service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceTest {

    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();
    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The preferences and the store are app-wide: the next test starts without what this one set. */
    @After
    public void clearServerConfig() {
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.setFeedbackService(null);
        preferences.setCloudPath(null);
        preferences.setVersion(null);
        GateKeepClass gateKeeper = GateKeepClass.getInstance(app);
        gateKeeper.createHashMapOfProducts(new ArrayList<StoreProduct>());
        gateKeeper.createCatogoryList(new ArrayList<StoreCategory>());
    }

    /** The feedback item of the home screen, which the expiry check has sent to the expiry notice. */
    private Intent feedback() {
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class, new Intent(app, DZMainActivity.class)).create().get();
        assertTrue(home.isFinishing());
        assertEquals(DZExpiryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.onSelectingItem("Feedback");
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void serverUpdateStoresTheConfigAndTheFeedbackItemFollowsIt() {
        // Before any update the feedback item writes a mail.
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.setFeedbackService(null);
        assertEquals(Intent.ACTION_SEND, feedback().getAction());

        // The store holds a made-up catalogue until the update reloads it.
        GateKeepClass gateKeeper = GateKeepClass.getInstance(app);
        gateKeeper.createHashMapOfProducts(new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{mProductId:'test.theme', _id:1}", StoreProduct.class))));

        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class)).create();
        Intent update = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getBooleanExtra("key_init_server_update", false)) {
                update = started;
            }
        }
        assertNotNull("the splash starts the server update", update);
        // The host runs the intent, then ends the service, which stops its worker thread.
        Robolectric.buildIntentService(StartupService.class, update).create().handleIntent().destroy();

        String base = servers.server().baseUrl();
        assertEquals("serveymonkey", preferences.getFeedbackService());
        assertEquals("2", preferences.getVersion());
        assertEquals(base + "/store_graphics/", preferences.getCloudPath());
        // The store's catalogue is asked for; it is hidden data the server does not serve, so the
        // reloaded store holds none.
        List<String> requests = servers.server().requests();
        assertEquals(Arrays.asList("/api.php", "/api.php?query=inapps", "/api.php?query=inapps_group"), requests);
        assertTrue(gateKeeper.getProductList().isEmpty());

        // The feedback item now opens the survey page.
        Intent opened = feedback();
        assertEquals(CommunityActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getStringExtra(CommunityActivity.KEY_URL));
    }
}
