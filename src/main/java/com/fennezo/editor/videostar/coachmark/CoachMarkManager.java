/*
 * Shows and tracks onboarding coach marks. Each show method looks up settings with
 * CoachMarkConfigs.configFor, copies them into instance fields and finds the anchor view in the
 * Activity. It creates a CoachMark only while the stored show count is below the limit and the
 * boolean under coachMarkOverlayIdentifier is true. Created marks are kept in overlays so that
 * dismissCoachMark can find them by id. As the listener of the marks it registers, the manager
 * shows the mark named by a disappearing mark's extra and then notifies its own listener.
 */
package com.fennezo.editor.videostar.coachmark;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;

import com.fennezo.editor.videostar.effects.AppUtils;

import java.util.ArrayList;

public class CoachMarkManager implements CoachMarkListener {
    private static final String logTag = CoachMarkManager.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call; the public constructor still allows other
     * instances to be made.
     */
    private static CoachMarkManager instance = null;
    /**
     * Holds every CoachMark this manager creates and is allocated on first use; entries are never
     * removed in this class.
     */
    private ArrayList<CoachMark> overlays;
    private CoachMarkListener listener;
    /**
     * Scratch copy of the most recent config, overwritten by every show call; only identifier is
     * read again, by coachMarkDidDisappeared.
     */
    private String identifier;
    private int delayMs;
    private int arrowType;
    private String text;
    private int viewId;
    private String prefKey;
    private int maxShowCount;
    private String subtitle;

    public CoachMarkManager() {
    }

    public static CoachMarkManager getInstance() {
        if (instance == null) {
            instance = new CoachMarkManager();
        }
        return instance;
    }

    /**
     * Shows a single mark with this manager registered as its listener, so its disappearance
     * reaches coachMarkDidDisappeared.
     */
    private void showCoachMark(String key, Context context, String extra) {
        CoachMarkConfig config = CoachMarkConfigs.configFor(key);

        identifier = config.identifier;
        delayMs = config.delayMs;
        text = config.text;
        arrowType = config.arrowType;
        viewId = config.viewId;
        prefKey = config.prefKey;
        subtitle = config.subtitle;
        maxShowCount = config.maxShowCount;

        // The cast requires context to be an Activity, and findViewById returns null if the id is
        // not in the current layout; the lookup runs before the gates below.
        View anchor = ((Activity) context).findViewById(viewId);

        SharedPreferences prefs = AppUtils.getPreferences(context);
        // A missing count reads as 0. For example, with maxShowCount 3 a stored count of 2 shows
        // the mark and a count of 3 does not.
        if (prefs.getInt(prefKey, 0) < maxShowCount) {
            if (prefs.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
                CoachMark coachMark = new CoachMark(context, arrowType, text, prefKey, key, extra);
                coachMark.setListener(this);
                // An arrow offset of 70 is applied here and in showCoachMarkWithArrow, but not in
                // showCoachMarkAt.
                coachMark.setArrowOffset(70);
                coachMark.setTouchable(true);
                coachMark.showDelayed(anchor, delayMs);
                if (overlays == null) {
                    overlays = new ArrayList<>();
                }
                overlays.add(coachMark);
            }
        }
    }

    /**
     * Uses the same gating as showCoachMark, but shows the mark through showDelayedWithArrow,
     * passing x, and sets no arrow offset.
     */
    private void showCoachMarkAt(String key, Context context, String extra, int x) {
        CoachMarkConfig config = CoachMarkConfigs.configFor(key);

        identifier = config.identifier;
        delayMs = config.delayMs;
        text = config.text;
        arrowType = config.arrowType;
        viewId = config.viewId;
        prefKey = config.prefKey;
        maxShowCount = config.maxShowCount;
        subtitle = config.subtitle;

        View anchor = ((Activity) context).findViewById(viewId);

        SharedPreferences prefs = AppUtils.getPreferences(context);
        if (prefs.getInt(prefKey, 0) < maxShowCount) {
            if (prefs.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
                CoachMark coachMark = new CoachMark(context, arrowType, text, prefKey, key, extra);
                coachMark.setListener(this);
                coachMark.setTouchable(true);
                coachMark.showDelayedWithArrow(anchor, delayMs, x);
                if (overlays == null) {
                    overlays = new ArrayList<>();
                }
                overlays.add(coachMark);
            }
        }
    }

    /**
     * Like showCoachMark, but passes autoDismiss to the seven-argument CoachMark constructor.
     */
    private void showCoachMarkWithArrow(String key, Context context, String extra, boolean autoDismiss) {
        CoachMarkConfig config = CoachMarkConfigs.configFor(key);

        identifier = config.identifier;
        delayMs = config.delayMs;
        text = config.text;
        arrowType = config.arrowType;
        viewId = config.viewId;
        prefKey = config.prefKey;
        maxShowCount = config.maxShowCount;
        subtitle = config.subtitle;

        View anchor = ((Activity) context).findViewById(viewId);

        SharedPreferences prefs = AppUtils.getPreferences(context);
        if (prefs.getInt(prefKey, 0) < maxShowCount) {
            if (prefs.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
                CoachMark coachMark = new CoachMark(context, arrowType, text, prefKey, key, extra, autoDismiss);
                coachMark.setListener(this);
                coachMark.setArrowOffset(70);
                // This call must come after the general setArrowOffset(70) so that the
                // stop-recording mark ends with an offset of 55.
                if (key.equals(CoachMarkKeys.stopRecordingIdentifier)) {
                    coachMark.setArrowOffset(55);
                }
                coachMark.setTouchable(true);
                coachMark.showDelayed(anchor, delayMs);
                if (overlays == null) {
                    overlays = new ArrayList<>();
                }
                overlays.add(coachMark);
            }
        }
    }

    /**
     * Shows several marks at once. The overlay flag is read once for the whole batch, while the
     * count check runs per key, so some keys may show and others not.
     */
    private void showCoachMarks(String[] keys, Context context, String extra) {
        SharedPreferences prefs = AppUtils.getPreferences(context);
        if (prefs.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false)) {
            for (String key : keys) {
                CoachMarkConfig config = CoachMarkConfigs.configFor(key);

                // Every field, subtitle included, is reassigned from this key's config.
                identifier = config.identifier;
                delayMs = config.delayMs;
                text = config.text;
                arrowType = config.arrowType;
                viewId = config.viewId;
                prefKey = config.prefKey;
                maxShowCount = config.maxShowCount;
                subtitle = config.subtitle;

                View anchor = ((Activity) context).findViewById(viewId);

                if (prefs.getInt(prefKey, 0) < maxShowCount) {
                    // This constructor receives prefKey, extra and subtitle but not the key
                    // itself, and no listener is registered here.
                    CoachMark coachMark = new CoachMark(context, arrowType, text, prefKey, extra, subtitle);
                    coachMark.showDelayedAutoDismiss(anchor, delayMs, false);
                    coachMark.setTouchable(false);
                    if (overlays == null) {
                        overlays = new ArrayList<>();
                    }
                    overlays.add(coachMark);
                }
            }
        }
    }

    /**
     * The home screen's coach mark (step A of the tutorial): an overlay in host that points at
     * anchor, the edit button above label. Tapping the highlight taps the anchor. Step 1 starts the
     * tutorial. Returns the overlay for the caller to hook its skip to, or null once coach marks no
     * longer apply.
     */
    public CoachMarkView showCoachmark_A(SharedPreferences prefs, View anchor, View label, FrameLayout host, int step, String source) {
        // Eligibility is checked before host; anchor is not null-checked and must be non-null,
        // because its context is read next.
        if (!CoachMarkEligibility.shouldShowCoachMarks(prefs) || host == null) {
            return null;
        }
        Context context = anchor.getContext();
        CoachMarkView overlay = new CoachMarkView(context, anchor, true,
                context.getString(R.string.onboarding_home_edit), VerticalPosition.TOP, 1.38f, ArrowStyle.BOTTOM_LEFT);
        // The overlay is already attached to host when returned, so the caller must not add it to
        // another parent.
        host.addView(overlay);
        if (step == 1) {
            AnalyticsManager.getInstance(context).startTutorial();
        }
        return overlay;
    }

    public void setListener(CoachMarkListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses every tracked mark whose coachMarkId equals the key, not just the first one. Marks
     * with a null id are skipped, and a null list does nothing.
     */
    public void dismissCoachMark(String coachMarkKey) {
        if (overlays != null) {
            for (CoachMark overlay : overlays) {
                if (overlay.coachMarkId != null && overlay.coachMarkId.equals(coachMarkKey)) {
                    overlay.dismissAndCount();
                }
            }
        }
    }

    /**
     * Routes a public key to the show method and config key it needs, and a key that matches no
     * branch shows nothing. For most keys the extra is the key itself. The exceptions are
     * textIndicatorStoryIdentifier and fabIdentifier, which pass their own key as extra while
     * showing other configs.
     */
    public void showForIdentifier(String key, Context context) {
        if (key.equals(CoachMarkKeys.textIndicatorStoryIdentifier)) {
            showCoachMark(CoachMarkKeys.textIndicatorStartIdentifier, context, key);
        } else if (key.equals(CoachMarkKeys.fabIdentifier)) {
            // All four floating-button marks are requested together, and each is gated by its own
            // count.
            showCoachMarks(new String[]{CoachMarkKeys.reverseFabIdentifier, CoachMarkKeys.textFabIdentifier, CoachMarkKeys.clipFabIdentifier, CoachMarkKeys.musicFabIdentifier}, context, key);
        } else if (key.equals(CoachMarkKeys.textIndicatorStartIdentifier)) {
            showCoachMark(CoachMarkKeys.textIndicatorStartIdentifier, context, key);
        } else if (key.equals(CoachMarkKeys.textIndicatorStopIdentifier)) {
            showCoachMark(CoachMarkKeys.textIndicatorStopIdentifier, context, key);
        } else if (key.equals(CoachMarkKeys.clipEditorIdentifier)) {
            // clipEditorIdentifier and clipEditorStartKey both lead to this same call with x set
            // to 0.
            showCoachMarkAt(CoachMarkKeys.clipEditorStartKey, context, CoachMarkKeys.clipEditorStartKey, 0);
        } else if (key.equals(CoachMarkKeys.musicSelectedKey)) {
            showCoachMark(CoachMarkKeys.musicSelectedKey, context, CoachMarkKeys.musicSelectedKey);
        } else if (key.equals(CoachMarkKeys.volumeBalanceSetting)) {
            showCoachMark(CoachMarkKeys.volumeBalanceSetting, context, CoachMarkKeys.volumeBalanceSetting);
        } else if (key.equals(CoachMarkKeys.musicStartPointKey)) {
            showCoachMarkAt(CoachMarkKeys.musicStartPointKey, context, CoachMarkKeys.musicStartPointKey, 0);
        } else if (key.equals(CoachMarkKeys.filterFlavourIndicatorIdentifier)) {
            showCoachMarkWithArrow(CoachMarkKeys.filterFlavourIndicatorIdentifier, context, CoachMarkKeys.filterFlavourIndicatorIdentifier, true);
        } else if (key.equals(CoachMarkKeys.musicButtonIdentifier)) {
            showCoachMarkWithArrow(CoachMarkKeys.musicButtonIdentifier, context, CoachMarkKeys.musicButtonIdentifier, true);
        } else if (key.equals(CoachMarkKeys.startRecordingIdentifier)) {
            showCoachMarkWithArrow(CoachMarkKeys.startRecordingIdentifier, context, CoachMarkKeys.startRecordingIdentifier, true);
        } else if (key.equals(CoachMarkKeys.stopRecordingIdentifier)) {
            showCoachMarkWithArrow(CoachMarkKeys.stopRecordingIdentifier, context, CoachMarkKeys.stopRecordingIdentifier, true);
        } else if (key.equals("identfierLeftSwipe")) {
        } else if (key.equals(CoachMarkKeys.screenResolutionIdentifier)) {
            showCoachMark(CoachMarkKeys.screenResolutionIdentifier, context, CoachMarkKeys.screenResolutionIdentifier);
        } else if (key.equals(CoachMarkKeys.clipEditorStartKey)) {
            showCoachMarkAt(CoachMarkKeys.clipEditorStartKey, context, CoachMarkKeys.clipEditorStartKey, 0);
        }
    }

    @Override
    public void coachMarkDidDisappeared(Context context, String coachMarkId, String extra) {
        if (extra != null) {
            showCoachMark(extra, context, extra);
        }
        if (listener != null) {
            listener.coachMarkDidDisappeared(context, coachMarkId, identifier);
        }
    }

}
