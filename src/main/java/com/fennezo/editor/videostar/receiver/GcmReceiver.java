/*
 * Receives push messages, sends the update types to StartupService and turns every other type into
 * a system notification. Each notification takes an id from a counter kept in shared preferences.
 * That id is also the request code of its content and cancel PendingIntents, so notifications do
 * not overwrite each other's intents. dispatchNotification picks one of three display paths: a
 * banner image URL hands the work to NotificationResourceDownloader, and otherwise the platform
 * version chooses between the Lollipop builder and the older one. NotificationTransmitter reuses
 * createContentIntent and createCancelIntent.
 */
package com.fennezo.editor.videostar.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mixpanel.android.b.q;
import com.fennezo.editor.videostar.activity.NotificationActivity;
import com.fennezo.editor.videostar.notificationcentre.NotificationResourceDownloader;
import com.fennezo.editor.videostar.notificationcentre.PushNotificationParser;
import com.fennezo.editor.videostar.notificationcentre.PushNotificationParser.NotificationData;
import com.fennezo.editor.videostar.services.NotificationCancelService;
import com.fennezo.editor.videostar.services.StartupService;

import org.json.JSONArray;
import org.json.JSONException;

public class GcmReceiver extends q {

    private static final String TAG = GcmReceiver.class.getSimpleName();

    /**
     * Returns the stored id and saves the next one, wrapping to 10 once it would pass 1000, so ids
     * run from 10 to 1000. For example, a first call returns 10 and stores 11, and a stored 1000
     * is returned while 10 is saved.
     */
    public static int nextNotificationId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_notification_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int current = sharedPreferences.getInt("key_notification_id", 10);
        int next = current + 1;

        if (next > 1000) {
            next = 10;
        }

        editor.putInt("key_notification_id", next);
        editor.apply();

        return current;
    }

    /**
     * Uses the notification id as the request code, so each notification gets its own service
     * PendingIntent, and puts the id in as an extra.
     */
    static PendingIntent createCancelIntent(Context context, int id) {
        Intent intent = new Intent(context, NotificationCancelService.class);
        intent.putExtra("key_notification_id", id);

        PendingIntent content = PendingIntent.getService(context, id, intent, 0);
        return content;
    }

    static PendingIntent createContentIntent(Context context, Bundle bundle, int id) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("key_notification_id", id);
        intent.putExtra("key_notification_data", bundle);

        // FLAG_UPDATE_CURRENT replaces the extras of a PendingIntent that already has this id as
        // its request code, so a reused id opens with the newest bundle.
        PendingIntent content = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return content;
    }

    /**
     * Passes the push's genre list to StartupService as a String array. onReceive has already
     * ensured that extras exist. The extra is always put, and it is null when there is no genre
     * key or the JSON fails to parse.
     */
    private void startGenreUpdate(Context context, Intent intent) {
        Intent mIntent = new Intent(context, StartupService.class);
        mIntent.putExtra("key_init_music_update", true);

        String[] genres = null;
        if (intent.getExtras().containsKey("genre")) {
            String genreJson = intent.getExtras().getString("genre");
            JSONArray json;
            try {
                json = new JSONArray(genreJson);
                genres = new String[json.length()];
                for (int i = 0; i < json.length(); i++) {
                    genres[i] = json.get(i).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (genres != null) {
            mIntent.putExtra("key_init_genre_list_update", genres);
        } else {
            mIntent.putExtra("key_init_genre_list_update", (String[]) null);
        }


        context.startService(mIntent);
    }

    /**
     * Pre-Lollipop path: the text expands through BigTextStyle, the ticker shows the content, and
     * the lights blink 500 ms on and 500 ms off.
     */
    private static void showNotification(Context context, NotificationData data, PendingIntent contentIntent, int NOTIFICATION_ID) {
        Uri Custom_Notification_URL = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(data.notificationIcon)
                .setContentTitle(data.notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.notificationContent))
                .setSound(Custom_Notification_URL)
                .setLights(data.color, 500, 500)
                .setColor(data.color)
                .setContentText(data.notificationContent)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);


        notificationBuilder.setTicker(data.notificationContent);
        if (data.largeIcon != -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), data.largeIcon);
            notificationBuilder.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        // Cancel the notification posted with id 0
        notificationManager.cancel(0);

        // Nothing is posted when the title or content is null or empty, even though the id has
        // already been taken. nextNotificationId never hands out 0, so the cancel above never
        // removes a notification from this class.
        if (data.notificationTitle != null && !data.notificationTitle.equals("") && data.notificationContent != null && !data.notificationContent.equals(""))
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * A banner URL takes priority on any platform version. Without one, Lollipop and later use
     * showLollipopNotification.
     */
    private static void dispatchNotification(Context context, NotificationData data, PendingIntent contentIntent, Bundle bundle, int NOTIFICATION_ID) {
        if (data.getBannerImageUrl() != null) {
            showBannerNotification(context, data, bundle, NOTIFICATION_ID);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showLollipopNotification(context, data, contentIntent, NOTIFICATION_ID);
        } else {
            showNotification(context, data, contentIntent, NOTIFICATION_ID);
        }
    }

    /**
     * Posts nothing itself: when the title and content are both non-empty, it starts
     * NotificationResourceDownloader with the id, the bundle and the banner URL.
     */
    private static void showBannerNotification(Context context, NotificationData data, Bundle bundle, int NOTIFICATION_ID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancel the notification posted with id 0
        notificationManager.cancel(0);

        if (data.notificationTitle != null && !data.notificationTitle.equals("") && data.notificationContent != null && !data.notificationContent.equals("")) {
            new NotificationResourceDownloader(NOTIFICATION_ID, context, bundle).execute(data.getBannerImageUrl());
        }
    }

    /**
     * Uses whiteIcon as the small icon, falling back to notificationIcon when it is -1, and writes
     * that choice back into data. Unlike the older path, it sets no BigTextStyle or ticker.
     */
    private static void showLollipopNotification(Context context, NotificationData data, PendingIntent contentIntent, int NOTIFICATION_ID) {

        Uri Custom_Notification_URL = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (data.whiteIcon == -1) {
            data.whiteIcon = data.notificationIcon;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(data.whiteIcon)
                .setContentTitle(data.notificationTitle)
                .setSound(Custom_Notification_URL)
                .setLights(data.color, 500, 500)
                .setColor(data.color)
                .setContentText(data.notificationContent)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);


        if (data.largeIcon != -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), data.largeIcon);
            notificationBuilder.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        // Cancel the notification posted with id 0
        notificationManager.cancel(0);

        // Same rule as the older path: posts only when the title and content are both non-empty.
        if (data.notificationTitle != null && !data.notificationTitle.equals("") && data.notificationContent != null && !data.notificationContent.equals(""))
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }


    /**
     * Asks StartupService for a server update through a boolean extra.
     */
    private void startServerUpdate(Context context) {
        Intent intent = new Intent(context, StartupService.class);
        intent.putExtra("key_init_server_update", true);


        context.startService(intent);
    }


    public GcmReceiver() {
    }

    /**
     * The analytics receiver sees every message first. A push message then goes by its type: a
     * music update or a store update starts the startup service, any other type is shown as a
     * notification that opens its screen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call comes before the action check, so it also sees the messages this class
        // ignores.
        super.onReceive(context, intent);
        Bundle bundle = intent.getExtras();
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) || bundle == null) {
            return;
        }
        String type = PushNotificationParser.getNotificationType(bundle);
        if (PushNotificationParser.TYPE_VIZTUNE_UPDATE.equals(type)) {
            startGenreUpdate(context, intent);
        } else if (PushNotificationParser.TYPE_STORE_UPDATE.equals(type)) {
            startServerUpdate(context);
        } else {
            // An id is drawn only for messages that become notifications, so update messages do
            // not advance the counter.
            int id = nextNotificationId(context);
            dispatchNotification(context, new NotificationData(context, bundle), createContentIntent(context, bundle, id), bundle, id);
        }
    }
}
