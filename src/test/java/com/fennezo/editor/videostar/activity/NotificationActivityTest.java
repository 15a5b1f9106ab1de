package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fennezo.editor.videostar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A tapped push notification opens the screen it names, above that screen's parents; while the
 * app is in use it only says that it can't open.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noScreenStarted() {
        // The counts are the process's; other tests may have left screens started.
        DZDazzleApplication.mActivityResumeCount = 0;
        DZDazzleApplication.sDestructiveActivityCounts = 0;
    }

    private ActivityController<NotificationActivity> tap(String type, String screen) {
        Bundle data = new Bundle();
        data.putString("notification_type", type);
        data.putString("screen_name", screen);
        Intent intent = new Intent(app, NotificationActivity.class)
                .putExtra("key_notification_id", 10)
                .putExtra(NotificationActivity.KEY_NOTIFICATION_DATA, data);
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The screen opened on top (the most recent start); the parents started below it are dropped.
     */
    private Intent lastStarted() {
        Intent top = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return top;
    }

    @Test
    public void opensTheNamedScreenUnlessTheAppIsInUse() {
        assertTrue(tap("open_app_screen", "store").get().isFinishing());
        Intent store = lastStarted();
        assertEquals(DZStoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.hasExtra("Launch Source"));

        tap("open_recommended_video", null);
        Intent library = lastStarted();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(2, library.getIntExtra("key_library_tab_id", -1));

        // With a screen of the app started, the notification only says it can't open.
        Robolectric.buildActivity(AboutActivity.class).create().start();
        tap("open_app_screen", "my_videos");
        assertNull(lastStarted());
        assertEquals(app.getString(R.string.notification_cant_open_alert), ShadowToast.getTextOfLatestToast());
    }
}
