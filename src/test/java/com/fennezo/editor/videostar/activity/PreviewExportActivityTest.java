package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.DZExportFragment;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The export preview, opened as the editor opens it, hands the movie to the saving screen for the
 * share target the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewExportActivityTest {

    /**
     * Holds the clip file, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With order 1 this rule is inner to the folder rule, so it runs while the clip file still
     * exists.
     */
    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    @Test
    public void opensAndStartsTheSavingScreenForAShareTarget() throws Exception {
        Movie movie = new Movie();
        // 2000000L is in microseconds and matches the 2000 ms clip; the clip goes in at index 0.
        movie.addClip(new Clip(MediaClips.clip(folder.newFile("one.mp4"), 2000), 2000000L), 0);
        DZDazzleApplication.setMovie(movie);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks the coach mark as seen so its overlay is not shown over the export view.
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = "Messenger";
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.messenger";
        target.activityInfo.name = "com.example.messenger.Share";
        // The intent registered here has the same action and type as the share query, so the
        // package manager returns this target for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), target);

        // The plain intent carries no extras; the movie and flavour are read from the app state
        // set above.
        ActivityController<PreviewExportActivity> controller = Robolectric.buildActivity(PreviewExportActivity.class,
                new Intent(app, PreviewExportActivity.class)).setup().visible();
        final PreviewExportActivity preview = controller.get();
        // The host's part: the preview's GL surface comes up, as the GL thread reports it.
        preview.mPlayerFragment.onSurfaceCreated(null, null);
        // The fragment is swapped in after the surface callback, so the test polls for both the
        // fragment and its view.
        MainLooper.waitUntil("the export view", 50, () -> preview.mCurrentFragmentHelper instanceof DZExportFragment
                && ((DZExportFragment) preview.mCurrentFragmentHelper).getView() != null);

        // After "Save to Gallery", the share targets.
        RecyclerView shareList = ((DZExportFragment) preview.mCurrentFragmentHelper).getView().findViewById(R.id.export_share_list);
        // Without a measure and layout the list has no view holders, and position 1 would be null.
        shareList.measure(1080, 300);
        shareList.layout(0, 0, 1080, 300);
        shareList.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The preview finishes after starting the saving screen, so finishing means the start has
        // already happened.
        MainLooper.waitUntil("the preview closing", 50, preview::isFinishing);

        // Read from the preview's own shadow, because the activity itself starts the saving
        // screen.
        Intent saving = shadowOf(preview).getNextStartedActivity();
        assertEquals(DZSavingVideoActivity.class.getName(), saving.getComponent().getClassName());
        // The extras must carry the registered target's package and activity names.
        assertEquals("com.example.messenger", saving.getStringExtra("packageName"));
        assertEquals("com.example.messenger.Share", saving.getStringExtra("activityName"));
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }
}
