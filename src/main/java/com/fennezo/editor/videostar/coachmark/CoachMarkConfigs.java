/*
 * Builds the settings for one coach mark from its key by walking a chain of string comparisons.
 * The keys are distinct, so at most one branch applies. Each branch sets the start delay, the
 * message text with explicit \n line breaks, the arrow type, the anchor view id, the preference
 * key and the maximum show count, and each one leaves subtitle null. A key that matches no branch
 * returns a config with only identifier set and every other field at its Java default of null or
 * 0. CoachMarkManager shows the mark only while the count stored under prefKey is below
 * maxShowCount.
 */
package com.fennezo.editor.videostar.coachmark;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

class CoachMarkConfigs {
    /**
     * A null key throws NullPointerException at the first comparison, because equals is called on
     * the key itself.
     */
    static CoachMarkConfig configFor(String coachMarkKey) {
        CoachMarkConfig coachMarkConfig = new CoachMarkConfig();
        coachMarkConfig.identifier = coachMarkKey;
        if (coachMarkKey.equals(CoachMarkKeys.textIndicatorStartIdentifier)) {
            // delayMs is the wait that CoachMarkManager passes to the delayed show calls, 100 ms
            // here.
            coachMarkConfig.delayMs = 100;
            coachMarkConfig.text = "Drag the pointer to where you \nwant to apply text. Tap the \npointer to add your text.";
            coachMarkConfig.arrowType = 5;
            coachMarkConfig.viewId = R.id.thumbnail_fragment;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.textEditorStartKey;
            // A limit of 1 with the manager's count < max check shows the mark only while the
            // stored count is still 0.
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.textIndicatorStopIdentifier )) {
            // The stop hint waits 3000 ms, the longest delay in this table.
            coachMarkConfig.delayMs = 3000;
            coachMarkConfig.text = "Tap again for the exit \npoint of your text box";
            coachMarkConfig.arrowType = 5;
            coachMarkConfig.viewId = R.id.thumbnail_fragment;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.textEditorStopKey;
            coachMarkConfig.maxShowCount = 1;
        }  else if (coachMarkKey.equals(CoachMarkKeys.reverseFabIdentifier)) {
            // The four floating-button marks (reverse, text, clip, music) share delay 0, arrow
            // type 7 and a limit of 3, and CoachMarkManager requests them together for
            // fabIdentifier. For example, a stored count of 2 still shows the mark and a count of
            // 3 does not.
            coachMarkConfig.delayMs = 0;
            coachMarkConfig.text = "Reverse";
            coachMarkConfig.arrowType = 7;
            coachMarkConfig.viewId = R.id.reverse_fab;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.reverseFabKey;
            coachMarkConfig.maxShowCount = 3;
        } else if (coachMarkKey.equals(CoachMarkKeys.textFabIdentifier)) {
            coachMarkConfig.delayMs = 0;
            coachMarkConfig.text = "Text";
            coachMarkConfig.arrowType = 7;
            coachMarkConfig.viewId = R.id.text_fab;
            coachMarkConfig.subtitle = null;
            // The text button counts its showings under textReverseKey, and the clip and music
            // buttons below likewise use clipReverseKey and musicReverseKey.
            coachMarkConfig.prefKey = CoachMarkKeys.textReverseKey;
            coachMarkConfig.maxShowCount = 3;
        } else if (coachMarkKey.equals(CoachMarkKeys.clipFabIdentifier)) {
            coachMarkConfig.delayMs = 0;
            coachMarkConfig.text = "Trim Video";
            coachMarkConfig.arrowType = 7;
            coachMarkConfig.viewId = R.id.clip_fab;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.clipReverseKey;
            coachMarkConfig.maxShowCount = 3;
        } else if (coachMarkKey.equals(CoachMarkKeys.musicFabIdentifier)) {
            coachMarkConfig.delayMs = 0;
            coachMarkConfig.text = "Music";
            coachMarkConfig.arrowType = 7;
            coachMarkConfig.viewId = R.id.music_fab;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.musicReverseKey;
            coachMarkConfig.maxShowCount = 3;
        } else if (coachMarkKey.equals(CoachMarkKeys.clipEditorStartKey)) {
            coachMarkConfig.delayMs = 500;
            coachMarkConfig.text = "Drag the pointer to the place where you want to cut the clip. Tap on the pointer to start removing video";
            coachMarkConfig.arrowType = 3;
            coachMarkConfig.viewId = R.id.cut_button;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.clipEditorStartKey;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.musicSelectedKey)) {
            coachMarkConfig.delayMs = 500;
            coachMarkConfig.text = "Tap here to remove music";
            coachMarkConfig.arrowType = 1;
            coachMarkConfig.viewId = R.id.no_music_track;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.musicSelectedKey;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.volumeBalanceSetting)) {
            coachMarkConfig.delayMs = 1000;
            coachMarkConfig.text = "Adjust the balance between your \nmusic and default video sound";
            coachMarkConfig.arrowType = 1;
            coachMarkConfig.viewId = R.id.volume_controller;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.volumeBalanceSetting;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.musicStartPointKey)) {
            coachMarkConfig.delayMs = 2000;
            coachMarkConfig.text = "You can choose the music \nstarting point from here!";
            coachMarkConfig.arrowType = 3;
            coachMarkConfig.viewId = R.id.player_seek_bar;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.musicStartPointKey;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.filterFlavourIndicatorIdentifier)) {
            coachMarkConfig.delayMs = 100;
            coachMarkConfig.text = "Tap on the icon above to \naccess themes";
            coachMarkConfig.arrowType = 2;
            // The anchor depends on the device angle: any nonzero angle anchors the mark to
            // theme_icon, and an angle of 0 anchors it to theme.
            if (DZDazzleApplication.getDeviceAngleIndegree() != 0) {
                coachMarkConfig.viewId = R.id.theme_icon;
            } else {
                coachMarkConfig.viewId = R.id.theme;
            }
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.filterFlavourIndicatorIdentifier;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.musicButtonIdentifier)) {
            coachMarkConfig.delayMs = 1000;
            coachMarkConfig.text = "Tap here to add music \nwhile recording";
            coachMarkConfig.arrowType = 5;
            coachMarkConfig.viewId = R.id.music_button;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.musicButtonIdentifier;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.startRecordingIdentifier)) {
            // Start and stop recording both anchor to record_button; they differ only in text and
            // delay, 1000 ms here versus 2000 ms for stop.
            coachMarkConfig.delayMs = 1000;
            coachMarkConfig.text = "Tap the Record button \nto start recording";
            coachMarkConfig.arrowType = 5;
            coachMarkConfig.viewId = R.id.record_button;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.startRecordingIdentifier;
            coachMarkConfig.maxShowCount = 1;
        }
        else if (coachMarkKey.equals(CoachMarkKeys.screenResolutionIdentifier)) {
            coachMarkConfig.delayMs = 100;
            coachMarkConfig.text = "Swipe Right to set the resolution \nfor your video";
            // Arrow type 10 appears only in this branch.
            coachMarkConfig.arrowType = 10;
            coachMarkConfig.viewId = R.id.left_pane;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.screenResolutionIdentifier;
            coachMarkConfig.maxShowCount = 1;
        } else if (coachMarkKey.equals(CoachMarkKeys.stopRecordingIdentifier)) {
            coachMarkConfig.delayMs = 2000;
            coachMarkConfig.text = "Tap the Stop Button to stop \nrecording your video";
            coachMarkConfig.arrowType = 5;
            coachMarkConfig.viewId = R.id.record_button;
            coachMarkConfig.subtitle = null;
            coachMarkConfig.prefKey = CoachMarkKeys.stopRecordingIdentifier;
            coachMarkConfig.maxShowCount = 1;
        }

        // The config is returned even when no branch matched, with only identifier filled in.
        return coachMarkConfig;
    }
}
