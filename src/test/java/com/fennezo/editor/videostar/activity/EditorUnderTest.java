package com.fennezo.editor.videostar.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The editor, opened as the library opens it (the movie of the chosen clips in the application,
 * the first flavour active, a plain intent) for a returning user, and closed as the user leaves it.
 */
public final class EditorUnderTest {

    private EditorUnderTest() {
    }

    /** A clip of that many milliseconds the media shadows know: one video track and its metadata. */
    private static String clip(TemporaryFolder folder, int index, long ms) throws Exception {
        String path = folder.newFile("clip" + index + ".mp4").getAbsolutePath();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, ms * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16 * 30 * (int) (ms / 1000)]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return path;
    }

    /** Opens the editor on a movie of clips of those lengths in milliseconds, in its player mode. */
    public static ActivityController<DZEditActivity> open(TemporaryFolder folder, long... clipsMs) throws Exception {
        Movie movie = new Movie();
        for (int i = 0; i < clipsMs.length; i++) {
            movie.addClip(new Clip(clip(folder, i, clipsMs[i]), clipsMs[i] * 1000), i);
        }
        DZDazzleApplication.setMovie(movie);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A returning user: the first-run tutorial (a job of its own) is done.
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();

        ActivityController<DZEditActivity> controller =
                Robolectric.buildActivity(DZEditActivity.class, new Intent(app, DZEditActivity.class)).setup().visible();
        final DZEditActivity editor = controller.get();
        idle(100);
        // The host's part: the preview's GL surface comes up, as the GL thread reports it.
        editor.mPlayerFragment.onSurfaceCreated(null, null);
        waitForPlayerMode(editor);
        return controller;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The editor's mode fragment of that class while it is shown, or null. */
    public static <T extends Fragment> T mode(DZEditActivity editor, Class<T> mode) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (mode.isInstance(fragment) && fragment.getView() != null) {
                return mode.cast(fragment);
            }
        }
        return null;
    }

    /** Waits until the editor is back in its player mode, as a mode's done button takes it. */
    public static void waitForPlayerMode(final DZEditActivity editor) throws Exception {
        MainLooper.waitUntil("the player mode", 50, () -> editor.mCurrentMode == DZEditActivity.EditMode.PLAYER
                && editor.mCurrentFragmentHelper instanceof DZPlayerFragment);
        idle(500);
    }

    /**
     * Leaves the editor as the user does: a mode closes back to the player, and closing the player
     * (the discard question's yes) releases it and finishes the editor, which the host destroys.
     */
    public static void close(ActivityController<DZEditActivity> controller) throws Exception {
        final DZEditActivity editor = controller.get();
        if (!editor.isFinishing()) {
            if (editor.mCurrentMode != DZEditActivity.EditMode.PLAYER) {
                editor.finishCurrentMode();
                waitForPlayerMode(editor);
            }
            editor.finishCurrentMode();
            MainLooper.waitUntil("the editor closing", 50, editor::isFinishing);
        }
        controller.pause().stop().destroy();
    }
}
