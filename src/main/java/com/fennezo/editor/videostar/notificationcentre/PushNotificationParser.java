/*
 * Reads push notification payloads delivered as Bundles and turns them into what a notification
 * needs. Static methods read the payload type and build PendingIntents that open the matching
 * screen with its parent screens behind it. NotificationData reads the title, text, colour, icons
 * by drawable name, banner URL and action labels, filling defaults where values are missing.
 * getResId finds a drawable's id from its field name through reflection, and showNotification
 * broadcasts a fixed payload built from these keys under the push receive action.
 */
package com.fennezo.editor.videostar.notificationcentre;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMainActivity;
import com.fennezo.editor.videostar.activity.DZMyVideosActivity;
import com.fennezo.editor.videostar.activity.DZStoreActivity;
import com.fennezo.editor.videostar.activity.DZVideoEditingActivity;
import com.fennezo.editor.videostar.activity.LibraryActivity;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

/**
 * Utility Class to extract information from GCM push notification
 *
 */
public class PushNotificationParser {

    private static final boolean VERBOSE = false;
    private final static String TAG = PushNotificationParser.class.getSimpleName();

    public static final int PUSH_NOTIFICATION_ID = 10;
    /**
     * Request code for the PendingIntents built here; with FLAG_UPDATE_CURRENT, a later intent for
     * the same target screen replaces the extras of an earlier pending one.
     */
    public static final int MIX_PANEL_NOTIFICATION_ID = 0;


    public static final String TYPE_OPEN_RECOMMENDED_VIDEO = "open_recommended_video";
    public static final String TYPE_OPEN_EXPLORE_VIDEO = "open_video_in_explore";
    public static final String TYPE_OPEN_EXPLORE_TAB = "open_video_tab_in_explore";
    public static final String TYPE_OPEN_APP_SCREEN = "open_app_screen";
    public static final String TYPE_STORE_UPDATE = "store_update";
    public static final String TYPE_VIZTUNE_UPDATE = "viztunes_update";

    public static final String KEY_CTA = "mp_cta";
    public static final String KEY_SERVER_MUSIC_UPDATE_GENRES = "genre";

    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    private static final String KEY_RECOMMENDED_VIDEO_URL = "recommended_video_url";
    private static final String KEY_EXPLORE_TAB_ID = "tab_name";
    /**
     * Values of the tab_name field, not keys; getOpenExploreIntent forwards only these two.
     */
    private static final String KEY_EXPLORE_TAB_TRENDING = "trending";
    private static final String KEY_EXPLORE_TAB_FEATURED = "featured";
    private static final String KEY_EXPLORE_MEDIA_ID = "video_identifier";
    private static final String KEY_LIBRARY_TAB_ID = "key_library_tab_id";

    private static final String KEY_BACKGROUND_IMAGE = "background_image";
    private static final String KEY_TITLE = "notification_title";
    private static final String KEY_CONTENT = "mp_message";
    private static final String KEY_COLOR = "mp_color";
    private static final String KEY_ICON = "mp_icnm";
    private static final String KEY_ICON_WHITE = "mp_icnm_w";
    private static final String KEY_ICON_LARGE = "mp_icnm_l";

    /**
     * Values of the screen_name field, each picking an activity in getOpenAppIntent. The value
     * edit selects LibraryActivity and record selects DZVideoEditingActivity.
     */
    private static final String TARGET_MAIN_SCREEN = "home";
    private static final String TARGET_MY_VIDEOS = "my_videos";
    private static final String TARGET_STORE = "store";
    private static final String TARGET_EXPLORE = "explore";
    private static final String TARGET_LIBRARY = "edit";
    private static final String TARGET_RECORD = "record";

    private static final String KEY_TARGET = "screen_name";

    private static final String KEY_POSITIVE_ACTION_NAME = "accept_message";
    private static final String KEY_NEGATIVE_ACTION_NAME = "decline_message";

    /**
     * Returns Notification Type described in #TYPE_** constants
     *
     * @param data GCM notification extras
     */

    public static String getNotificationType(final Bundle data) {
        return data.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
    }

    /**
     * Opens LibraryActivity with the recommended video URL when the payload has one, otherwise
     * with library tab 2. It also resets the application's library animation flag and count while
     * building, before the user taps anything.
     */
    public static PendingIntent getOpenRecommendedVideoIntent(final Context context, final Bundle data) {

        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        Intent intent;
        try {
            // If anything in this block throws InvalidParameterException, a plain PendingIntent
            // for LibraryActivity is returned instead.
            taskStackBuilder.addParentStack(LibraryActivity.class);

            intent = new Intent(context, LibraryActivity.class);
            intent.putExtra("parent_context", "main_screen");
            intent.putExtra("update_movie", false);
            if (data.containsKey(KEY_RECOMMENDED_VIDEO_URL)) {

                // containsKey is true even for a null value, and then null is forwarded.
                intent.putExtra(KEY_RECOMMENDED_VIDEO_URL, data.getString(KEY_RECOMMENDED_VIDEO_URL, null));
            } else {
                intent.putExtra(KEY_LIBRARY_TAB_ID, 2);
            }

            DZDazzleApplication.setLibraryAnimationStatus(true);
            DZDazzleApplication.setLibraryCount(0);
        } catch (InvalidParameterException pe) {

            final Intent intent1 = new Intent(context, LibraryActivity.class);
            // This fallback has no parent stack, no extras and no Launch Source flag.
            final PendingIntent damnIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            return damnIntent;
        }

        intent.putExtra("Launch Source", true);
        taskStackBuilder.addNextIntent(intent);

        return taskStackBuilder.getPendingIntent(MIX_PANEL_NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the screen that the payload's screen_name names (home, my videos, store, explore, the
     * library or the camera) above its parent screens; a missing or unknown name opens home.
     */
    public static PendingIntent getOpenAppIntent(final Context context, final Bundle data) {
        final String target = data.getString(KEY_TARGET, TARGET_MAIN_SCREEN);
        final Intent intent;
        // Explore is handed off whole, so it skips the parent_context extra set below.
        if (TARGET_EXPLORE.equals(target)) {
            return getOpenExploreIntent(context, data);
        } else if (TARGET_MY_VIDEOS.equals(target)) {
            intent = new Intent(context, DZMyVideosActivity.class);
        } else if (TARGET_STORE.equals(target)) {
            intent = new Intent(context, DZStoreActivity.class);
        } else if (TARGET_LIBRARY.equals(target)) {
            intent = new Intent(context, LibraryActivity.class);
            intent.putExtra("update_movie", false);
            // The same library flags as getOpenRecommendedVideoIntent are set here, when the
            // PendingIntent is built and not when it is tapped.
            DZDazzleApplication.setLibraryAnimationStatus(true);
            DZDazzleApplication.setLibraryCount(0);
        } else if (TARGET_RECORD.equals(target)) {
            intent = new Intent(context, DZVideoEditingActivity.class);
        } else {
            intent = new Intent(context, DZMainActivity.class);
        }
        intent.putExtra("parent_context", "main_screen");
        return getScreenIntent(context, intent);
    }

    /**
     * Opens the explore screen (the one home's explore button opens) with the payload's tab and
     * video, when given.
     */
    public static PendingIntent getOpenExploreIntent(final Context context, final Bundle data) {
        final Intent intent = new Intent(context, DZStoreActivity.class);
        final String tab = data.getString(KEY_EXPLORE_TAB_ID, null);
        // Any other tab value, or none, is not forwarded.
        if (KEY_EXPLORE_TAB_TRENDING.equals(tab) || KEY_EXPLORE_TAB_FEATURED.equals(tab)) {
            intent.putExtra(KEY_EXPLORE_TAB_ID, tab);
        }
        if (data.containsKey(KEY_EXPLORE_MEDIA_ID)) {
            // Bundle.getString returns null when the stored value is not a String.
            intent.putExtra(KEY_EXPLORE_MEDIA_ID, data.getString(KEY_EXPLORE_MEDIA_ID));
        }
        return getScreenIntent(context, intent);
    }

    /**
     * Marks the launch as coming from a notification, as getOpenRecommendedVideoIntent does, and
     * puts the screen's declared parents below it.
     */
    private static PendingIntent getScreenIntent(final Context context, final Intent intent) {
        intent.putExtra("Launch Source", true);
        // addNextIntentWithParentStack puts the activity's manifest-declared parents below it.
        // FLAG_IMMUTABLE keeps a holder of the PendingIntent from filling in extras, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing one.
        return TaskStackBuilder.create(context).addNextIntentWithParentStack(intent)
                .getPendingIntent(MIX_PANEL_NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads the static int field named resName from a generated resource class; for example
     * getResId("notif_icon", R.drawable.class) gives R.drawable.notif_icon. Passing the Field as
     * the object works because static fields ignore it. An unknown name or any reflection error is
     * printed and returns -1, which callers read as not found.
     */
    static int getResId(final String resName, final Class<?> c) {

        int id = -1;
        try {
            final Field idField = c.getDeclaredField(resName);
            id = idField.getInt(idField);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Display fields read from one payload. An icon of -1 means its name was absent or unknown,
     * except notificationIcon, which falls back to notif_icon.
     */
    public final static class NotificationData {

        private String mBannerImageUrl;
        private String mNotificationType;
        public String notificationTitle;
        public String notificationContent;
        public String positiveActionName;
        public String negativeActionName;

        public int color;
        public int notificationIcon = -1;
        public int whiteIcon = -1;
        public int largeIcon = -1;

        public String getBannerImageUrl() {
            return mBannerImageUrl;
        }

        public String getNotificationType() {
            return mNotificationType;
        }

        public NotificationData(Context context, final Bundle bundle) {

            mNotificationType = bundle.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
            // The title defaults to the app_name string resource.
            notificationTitle = bundle.getString(KEY_TITLE, context.getResources().getString(R.string.app_name));
            notificationContent = bundle.getString(KEY_CONTENT, null);
            String notificationIconId = bundle.getString(KEY_ICON, null);
            String notificationIconLargeId = bundle.getString(KEY_ICON_LARGE, null);
            String notificationIconWhiteId = bundle.getString(KEY_ICON_WHITE, null);
            String notificationcolor = bundle.getString(KEY_COLOR, null);

            // Starts as the pink accent colour. A string that Color.parseColor rejects leaves it
            // unchanged, while #0000ff gives opaque blue.
            color = context.getResources().getColor(R.color.app_accent_pink);
            try {
                if (notificationcolor != null)
                    color = Color.parseColor(notificationcolor);
            } catch (IllegalArgumentException ex) {
                //Do Nothing
            }

            if (notificationIconId != null)
                notificationIcon = PushNotificationParser.getResId(notificationIconId, R.drawable.class);

            if (notificationIconLargeId != null)
                largeIcon = PushNotificationParser.getResId(notificationIconLargeId, R.drawable.class);

            if (notificationIconWhiteId != null)
                whiteIcon = PushNotificationParser.getResId(notificationIconWhiteId, R.drawable.class);

            if (notificationIcon == -1) {
                // Only the small icon gets a fallback; largeIcon and whiteIcon stay -1 when
                // missing.
                notificationIcon = R.drawable.notif_icon;
            }

            // Banner URL, null when the payload has none.
            mBannerImageUrl = bundle.getString(KEY_BACKGROUND_IMAGE, null);
            positiveActionName = bundle.getString(KEY_POSITIVE_ACTION_NAME, null);
            negativeActionName = bundle.getString(KEY_NEGATIVE_ACTION_NAME, null);

        }
    }

    /**
     * Broadcasts a fixed payload under the push receive action. KEY_ICON_LARGE is put twice, and
     * the second value, boom, replaces the first.
     */
    public static void showNotification(final Context context) {

        Intent intent = new Intent();

        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_OPEN_RECOMMENDED_VIDEO);
        intent.putExtra(KEY_RECOMMENDED_VIDEO_URL, "002.mp4");
        intent.putExtra(KEY_ICON_LARGE, "vizmato_app_icon");
        intent.putExtra(KEY_POSITIVE_ACTION_NAME, "I'm in");
        intent.putExtra(KEY_NEGATIVE_ACTION_NAME, "later may be");
        intent.putExtra(KEY_ICON_LARGE, "boom");
        intent.putExtra(KEY_ICON_WHITE, "notif_icon");
        intent.putExtra(KEY_COLOR, "#0000ff");
        intent.putExtra(KEY_BACKGROUND_IMAGE, "http://cdn.example/notifications/Notification_1024x512_01.jpg");

        intent.putExtra(KEY_TARGET, TARGET_MY_VIDEOS);
        intent.putExtra(KEY_TITLE, "Demo App");
        intent.putExtra(KEY_CONTENT, "Add some Magic to some of our NEW handpicked videos! Visit the Recommended videos section in our App!");

        context.sendBroadcast(intent);
    }
}
