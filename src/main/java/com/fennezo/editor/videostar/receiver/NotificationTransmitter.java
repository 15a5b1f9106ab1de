/*
 * Shows a push notification with a downloaded banner once a broadcast delivers it. onReceive reads
 * the push bundle, the notification id and a path to a temporary image file, then decodes and
 * deletes that file. It hands everything to showBigPictureNotification, which builds a
 * notification with a big picture and two actions. The content and cancel intents come from
 * GcmReceiver, so they share its id-based request codes.
 */
package com.fennezo.editor.videostar.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.notificationcentre.PushNotificationParser.NotificationData;

import java.io.File;

public class NotificationTransmitter extends BroadcastReceiver {

    private static final String TAG = NotificationTransmitter.class.getSimpleName();

    public NotificationTransmitter() {
    }

    private void showBigPictureNotification(Context context, NotificationData data, PendingIntent contentIntent, Bitmap bitmap, int NOTIFICATION_ID) {
        Uri Custom_Notification_URL = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setContentTitle(data.notificationTitle);
        notificationBuilder.setSound(Custom_Notification_URL);
        notificationBuilder.setLights(data.color, 500, 500);
        notificationBuilder.setColor(data.color);
        notificationBuilder.setContentText(data.notificationContent);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);


        // The small icon follows the platform version: whiteIcon on Lollipop and later,
        // notificationIcon before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(data.whiteIcon);
        } else {
            notificationBuilder.setSmallIcon(data.notificationIcon);
        }


        // With no bitmap, the notification keeps the plain title and text layout.
        if (bitmap != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(data.notificationContent)
                    .setBigContentTitle(data.notificationTitle));
        }


        // Missing action labels fall back to string resources, and both labels then get a leading
        // space. This change is written into data itself.
        if (data.positiveActionName == null) {
            data.positiveActionName = context.getResources().getString(R.string.notification_action_positive);
        }

        if (data.negativeActionName == null) {
            data.negativeActionName = context.getResources().getString(R.string.notification_action_negative);
        }

        data.positiveActionName = " " + data.positiveActionName;
        data.negativeActionName = " " + data.negativeActionName;

        // The negative action fires the cancel service for this id, and the positive one opens the
        // same screen as tapping the notification.
        notificationBuilder.addAction(R.drawable.icon_close, data.negativeActionName, GcmReceiver.createCancelIntent(context, NOTIFICATION_ID));
        notificationBuilder.addAction(R.drawable.done_icon, data.positiveActionName, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        // Cancel the notification posted with id 0
        notificationManager.cancel(0);

        // Posts only when the title and content are both non-empty.
        if (data.notificationTitle != null && !data.notificationTitle.equals("") && data.notificationContent != null && !data.notificationContent.equals(""))
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("key_notification_data_bundle");
        // Falls back to id 10 when the broadcast carries no id.
        int NOTIFICATION_ID = intent.getIntExtra("key_notification_id", 10);
        PendingIntent contentIntent = GcmReceiver.createContentIntent(context, bundle, NOTIFICATION_ID);
        NotificationData data = new NotificationData(context, bundle);

        String tempBannerPath = intent.getStringExtra("key_notification_banner");
        Bitmap bitmap = null;
        // Any exception while decoding or deleting is caught. The bitmap stays null unless
        // decoding returned an image, and the notification is shown either way.
        try {
            bitmap = BitmapFactory.decodeFile(tempBannerPath);
            File file = new File(tempBannerPath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        showBigPictureNotification(context, data, contentIntent, bitmap, NOTIFICATION_ID);
    }
}
