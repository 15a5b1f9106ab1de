package com.fennezo.editor.videostar.coachmark;

import android.content.SharedPreferences;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;

/**
 * Decides whether coach marks may start for this session.
 */
public class CoachMarkEligibility {

    // Coach marks are not shown when the app was launched from a push notification
    public static boolean shouldShowCoachMarks(SharedPreferences prefs) {
        // True only if the overlay flag is false and the launch source is not a push notification
        // (case-insensitive). A null source counts as eligible.
        return !prefs.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false) && !"push notification".equalsIgnoreCase(DZDazzleApplication.getLaunchSource());
    }
}
