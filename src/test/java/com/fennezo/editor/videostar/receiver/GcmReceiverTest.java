/*
 * Checks how GcmReceiver.onReceive routes a push by its notification_type. The update types start
 * StartupService with the matching flag, while open_app_screen posts a notification instead of
 * starting a service. Each push goes straight to onReceive against a plain Application, and the
 * test reads the started services and posted notifications back from Robolectric's shadows.
 */
package com.fennezo.editor.videostar.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.NotificationActivity;
import com.fennezo.editor.videostar.services.StartupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GcmReceiverTest {

    /**
     * Every push carries the same C2DM receive action; only notification_type and the extras the
     * caller adds differ.
     */
    private static Intent push(String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("notification_type", type);
        return intent;
    }

    @Test
    public void eachPushTypeReachesItsHandler() {
        Application app = RuntimeEnvironment.getApplication();
        GcmReceiver receiver = new GcmReceiver();

        // The genre extra is a JSON array held in a string; the receiver must pass it on as the
        // String array {"chill", "drama"}, in the same order.
        receiver.onReceive(app, push("viztunes_update").putExtra("genre", "[\"chill\",\"drama\"]"));
        // getNextStartedService takes the oldest recorded start off the queue, so each check sees
        // the service started by the push just before it.
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), music.getComponent().getClassName());
        assertTrue(music.getBooleanExtra("key_init_music_update", false));
        assertArrayEquals(new String[]{"chill", "drama"}, music.getStringArrayExtra("key_init_genre_list_update"));

        receiver.onReceive(app, push("store_update"));
        Intent store = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra("key_init_server_update", false));

        receiver.onReceive(app, push("open_app_screen").putExtra("notification_title", "Title")
                .putExtra("mp_message", "Message").putExtra("screen_name", "my_videos"));
        // A null result shows that the open_app_screen push started nothing, since both earlier
        // starts were already taken off the queue.
        assertNull(shadowOf(app).getNextStartedService());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, which is
        // what a tap would launch.
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), content.getComponent().getClassName());
        Bundle data = content.getBundleExtra("key_notification_data");
        assertEquals("my_videos", data.getString("screen_name"));
    }

    @Test
    public void theStatusBarShowsThePushsWhiteIcon() {
        Application app = RuntimeEnvironment.getApplication();
        // mp_icnm_w carries a drawable's name, and the receiver must resolve that name to the
        // resource id used for the small icon.
        new GcmReceiver().onReceive(app, push("open_app_screen").putExtra("notification_title", "Title")
                .putExtra("mp_message", "Message").putExtra("mp_icnm_w", "done_icon"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.done_icon, notification.getSmallIcon().getResId());
    }
}
