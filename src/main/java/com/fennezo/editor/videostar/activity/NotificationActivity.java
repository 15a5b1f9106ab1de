/*
 * Handles a tap on a push notification: it dismisses that notification and then either forwards to
 * the screen the payload asks for or shows a toast. onCreate cancels the notification using
 * key_notification_id, with 10 as the default, and finishes at once when no payload is attached.
 * Otherwise it chooses between forwardIntent and a toast from the first-launch preference and the
 * activity counts kept by DZDazzleApplication. forwardIntent turns the payload's type into a
 * PendingIntent through PushNotificationParser and sends it.
 */
package com.fennezo.editor.videostar.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.preferences.PreferenceKeys;
import com.fennezo.editor.videostar.notificationcentre.PushNotificationParser;
import com.fennezo.editor.videostar.effects.AppUtils;

public class NotificationActivity extends Activity {
    public static final String KEY_NOTIFICATION_DATA = "key_notification_data";
    private static final String TAG = NotificationActivity.class.getSimpleName();

    private static final boolean VERBOSE = false;

    /**
     * Only the four listed types produce an intent; any other type returns without sending
     * anything. A missing payload or type surfaces as a NullPointerException, and that is only
     * logged.
     */
    final void forwardIntent() {
        Bundle data;

        try {
            data = getIntent().getBundleExtra(KEY_NOTIFICATION_DATA);
            PendingIntent intent = null;

            String notificationType = PushNotificationParser.getNotificationType(data);
            if (notificationType.equalsIgnoreCase("open_app_screen")) {
                intent = PushNotificationParser.getOpenAppIntent(this, data);
            } else if (notificationType.equalsIgnoreCase("open_video_tab_in_explore")
                    || notificationType.equalsIgnoreCase("open_video_in_explore")) {
                intent = PushNotificationParser.getOpenExploreIntent(this, data);
            } else if (notificationType.equalsIgnoreCase("open_recommended_video")) {
                intent = PushNotificationParser.getOpenRecommendedVideoIntent(this, data);
            } else {
                return;
            }

            intent.send();
        } catch (PendingIntent.CanceledException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whichever button is pressed, the activity finishes; OK forwards first, and the dismiss
     * listener also finishes.
     */
    private void showActivityKillAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NotificationActivity.this, R.style.SaveChangesDialog);
        alertBuilder.setTitle(R.string.notification_kill_alert_title);
        alertBuilder.setMessage(R.string.notification_kill_alert_message);
        alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardIntent();
                dialog.dismiss();
                finish();
            }
        });

        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        alertBuilder.create().show();
    }

    /**
     * This method shows a toast message with regular screen state
     */
    private void showNonDestructiveScreenToast() {
        Toast.makeText(NotificationActivity.this, R.string.notification_cant_open_alert,
                Toast.LENGTH_LONG).show();
        // Records the launch as "regular" because the notification target is not opened.
        DZDazzleApplication.setLaunchSource("regular");
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int id = getIntent().getExtras().getInt("key_notification_id", 10);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);


        if (!getIntent().getExtras().containsKey(KEY_NOTIFICATION_DATA)) {
            finish();
            return;
        }

        boolean wasFirstLaunch = AppUtils.getPreferences(getApplicationContext()).getBoolean(PreferenceKeys.KEY_FIRST_LAUNCH, false);
        // A toast is shown when the first-launch flag is false and some activity is open;
        // otherwise the notification forwards only when no destructive activity is open. For
        // example, flag true with 0 destructive activities forwards, and flag true with 1 shows
        // the toast.
        if (!wasFirstLaunch && DZDazzleApplication.getActivityCount() > 0) {
            showNonDestructiveScreenToast();
        } else if (DZDazzleApplication.getDestructiveActivityCount() < 1) {
            forwardIntent();
            finish();
        } else {
            showNonDestructiveScreenToast();
        }
    }
}
