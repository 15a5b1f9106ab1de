package com.fennezo.editor.videostar.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Cancels the notification whose id the intent carries under key_notification_id; started by a
 * notification's decline action.
 */
public class NotificationCancelService extends IntentService {

    public NotificationCancelService() {
        super("Notification cancel service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && intent.hasExtra("key_notification_id")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra("key_notification_id", 0));
        }
    }
}
