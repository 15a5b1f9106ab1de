/*
 * Stores and reads the logged-in user id and login flag in the calling activity's private
 * preferences. Values written from one activity are read back only through an activity of the same
 * class.
 */
package com.fennezo.editor.videostar.feed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {

    private static final String TAG = SessionPrefs.class.getSimpleName();

    public static void saveUserId(Activity activity, String userId) {
        // apply() commits the edit to memory at once and writes it to disk in the background.
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("key_user_id", userId);
        editor.apply();
    }

    public static void saveLoginState(Activity activity, boolean isLoggedIn) {
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_login_state", isLoggedIn);
        editor.apply();
    }

    public static boolean isLoggedIn(Activity activity) {
        // Returns false when no login state has ever been saved.
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("key_login_state", false);
    }

    public static String getUserId(Activity activity) {
        // A stored empty string is treated the same as a missing id, so both come back as null.
        String userId = activity.getPreferences(Context.MODE_PRIVATE).getString("key_user_id", "");
        if (userId.equals("")) {
            return null;
        }
        return userId;
    }
}
