/*
 * Checks under Robolectric that the community activity, started with a URL extra and the
 * action-bar flag, loads exactly that URL into its WebView. The test takes the activity through
 * its full start-up and makes it visible, then runs the main looper for one simulated second. It
 * then walks the window's view tree to the first WebView, compares the URL that view's shadow last
 * loaded with the one it passed in, and tears the activity down.
 */
package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The community screen shows the page its caller names, as the home screen's FAQ entry opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    /**
     * Depth-first search in child index order: a WebView is returned as it is, a ViewGroup's
     * children are searched one by one until one yields a match, and any other view, or a group
     * with no WebView inside, gives null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadsThePageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)
                .putExtra(CommunityActivity.KEY_URL, "https://support.example/help/")
                .putExtra(CommunityActivity.KEY_ACTION_BAR, true);
        ActivityController<CommunityActivity> controller = Robolectric.buildActivity(CommunityActivity.class, intent).setup().visible();
        CommunityActivity activity = controller.get();
        // Lets any load the activity posted to the main looper, rather than making it at once, run
        // before the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        WebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://support.example/help/", shadowOf(page).getLastLoadedUrl());
        // Leaving the page stops its load timeout.
        controller.pause().stop().destroy();
    }
}
