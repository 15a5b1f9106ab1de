/*
 * Shows the screen-resolution coach mark on a bare activity, dismisses it with a tap, and asks for
 * it again. The check is that the second request makes no new popup. The popup is found through
 * the application shadow's latest popup window. The dismissal count is read from the app
 * preferences under the mark's own identifier.
 */
package com.fennezo.editor.videostar.coachmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A coach mark (CoachMarkManager.showForIdentifier) shows once; after it is dismissed it is not
 * shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachMarkManagerTest {

    @Test
    public void coachMarkShowsOnceAndNotAgainAfterItIsDismissed() {
        // The plain activity gets a view with R.id.left_pane, sized 300 by 600, in its content.
        // This is the only screen setup the test gives the resolution mark before asking for it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        View resolutionPane = new View(activity);
        resolutionPane.setId(R.id.left_pane);
        root.addView(resolutionPane, new FrameLayout.LayoutParams(300, 600));
        activity.setContentView(root);
        // The coach marks are on (the onboarding overlay sets this).
        AppUtils.getPreferences(activity).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();

        CoachMarkManager manager = new CoachMarkManager();
        manager.showForIdentifier(CoachMarkKeys.screenResolutionIdentifier, activity);
        // The showing runs on the main looper, so it only appears after the looper is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        TextView text = (TextView) shown.getContentView().findViewById(R.id.tooltip_text);
        assertTrue(text.getText().toString().startsWith("Swipe Right to set the resolution"));

        // A tap dismisses it and counts the showing.
        shown.getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shown.isShowing());
        // The count is stored as an int under the coach mark's identifier key, so one showing
        // followed by one tap gives 1.
        assertEquals(1, AppUtils.getPreferences(activity).getInt(CoachMarkKeys.screenResolutionIdentifier, 0));

        // Asked for again, it stays away.
        manager.showForIdentifier(CoachMarkKeys.screenResolutionIdentifier, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // assertSame proves no later popup was created: the latest popup window is still the first
        // one, and it is still dismissed.
        assertSame(shown, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(shown.isShowing());
    }
}
