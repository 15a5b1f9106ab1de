package com.fennezo.editor.videostar.notificationcentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.receiver.GcmReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerNotificationTest {

    /* No ThreadsEnded: the downloader's timeout timer sleeps its 10 s out by design. */
    @Rule
    public final ServerUp servers = new ServerUp();

    /**
     * The host's part: on Android a URL's content is its stream, where the desktop JVM that runs
     * the tests gives an image's content as an image producer. A JVM takes this once, so a
     * second sandbox of this class finds it set.
     */
    private static void imageContentAsStream() {
        try {
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier sandbox.
        }
    }

    @Test
    public void aPushWithABannerShowsItsImage() throws Exception {
        imageContentAsStream();
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification_type", "open_app_screen")
                .putExtra("notification_title", "Title")
                .putExtra("mp_message", "Message")
                .putExtra("background_image", "http://cdn.example/notifications/Notification_1024x512_01.jpg");

        // The host delivers the push; Robolectric then delivers the downloader's broadcast to the
        // manifest's NotificationTransmitter itself.
        new GcmReceiver().onReceive(app, push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(servers.server().requests().contains("/notifications/Notification_1024x512_01.jpg"));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Bitmap picture = (Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(32, picture.getHeight());
        int pixel = picture.getPixel(32, 16);
        assertEquals(0x33, Color.red(pixel), 8);
        assertEquals(0x66, Color.green(pixel), 8);
        assertEquals(0xcc, Color.blue(pixel), 8);
    }
}
