package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.fragments.WelcomeScreenPlayerFragment;
import com.fennezo.editor.videostar_framework.api.MoviePlayer;
import com.fennezo.editor.videostar_framework.types.FrameEffect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/**
 * The start: the splash plays its logo video and, at its end, opens the welcome screens on the
 * first run and the home screen later; the home screen's expiry check sends every start to the
 * expiry notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final ThreadsEnded threads = new ThreadsEnded();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts the splash from the launcher and plays its video: nothing opens before its end.
     */
    private Intent splashToItsEnd() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
        SplashScreenActivity splash = open(SplashScreenActivity.class, launch);
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.videoView));
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.new_logo_animation_red, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(shadowOf(app).getNextStartedActivity());

        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        idle();
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheWelcomeScreensThenEveryStartMeetsTheExpiryNotice() {
        Intent next = splashToItsEnd();
        assertEquals(WelcomeScreen.class.getName(), next.getComponent().getClassName());

        // The welcome screens' effects demo plays a copy of a bundled clip; the host's media
        // framework knows its length.
        String demoClip = new File(AudioClipsManager.getBasePath() + File.separator + "Temp").getAbsolutePath()
                + File.separator + "temp1.mp4";
        ShadowMediaMetadataRetriever.addMetadata(demoClip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        // The welcome screens end on "let's start", which opens the home screen for good.
        ActivityController<WelcomeScreen> welcomeScreens = Robolectric.buildActivity(WelcomeScreen.class, next).setup();
        WelcomeScreen welcome = welcomeScreens.get();
        idle();
        // The second page's demo: tapping an instant effect plays the sample with it.
        ((ViewPager) welcome.findViewById(R.id.container)).setCurrentItem(1, false);
        idle();
        welcome.findViewById(R.id.pulseButton).performClick();
        idle();
        MoviePlayer demo = null;
        for (Fragment page : welcome.getSupportFragmentManager().getFragments())
            if (page instanceof WelcomeScreenPlayerFragment)
                demo = (MoviePlayer) page.getChildFragmentManager().findFragmentById(R.id.postEditingView);
        assertEquals(FrameEffect.VZPulseInstantEffect, demo.getActiveEffect());
        ((ViewPager) welcome.findViewById(R.id.container)).setCurrentItem(3, false);
        idle();
        welcome.findViewById(R.id.lets_start).performClick();
        idle();
        assertTrue(welcome.isFinishing());
        // The host then destroys the finished screens, which ends their camera thread.
        welcomeScreens.pause().stop().destroy();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(DZMainActivity.class.getName(), next.getComponent().getClassName());

        // The home screen is expired: it finishes as it is created (so it is never shown) and
        // hands over to the expiry notice.
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class, next).create().get();
        assertTrue(home.isFinishing());
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(DZExpiryActivity.class.getName(), next.getComponent().getClassName());
        DZExpiryActivity expiry = open(DZExpiryActivity.class, next);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.expiry_dialog_desc), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.dismiss();
        idle();
        assertTrue(expiry.isFinishing());

        // Later starts skip the welcome screens and meet the same check.
        assertTrue(AppUtils.getPreferences(app).getBoolean("welcomeScreen", false));
        next = splashToItsEnd();
        assertEquals(DZMainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DZMainActivity.class, next).create();
        next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DZExpiryActivity.class.getName(), next.getComponent().getClassName());
    }
}
