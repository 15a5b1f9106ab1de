/*
 * Drives the reverse screen through the application-wide movie held by DZDazzleApplication. Each
 * case stores a movie there, builds the screen, and then checks where control went and which movie
 * is left. The first test covers both buttons of the confirmation dialog. The second restores clip
 * paths from a saved-state bundle and checks them once storage permission is granted. The third
 * reports progress and destroys the screen before that report runs. Media files come from
 * MediaClips inside a TemporaryFolder, so every clip path lives under that folder.
 */
package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Reverse, as the editor opens it: it asks first; cancelled, it returns to the editor unchanged;
 * confirmed, the engine reverses the movie, and a failure is told and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DZReverseVideoActivityTest {

    /**
     * A fresh folder is made for each test and deleted afterwards, so clip paths never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by openFromTheEditor or by the restore test, so that later assertions can read the
     * screen that was built.
     */
    private DZReverseVideoActivity reverse;

    /**
     * Needs storage permission and free space registered first. It puts a single-clip movie into
     * the application, builds the screen fully and drains the main looper so the confirmation
     * dialog shows. It checks the dialog's message before handing it back for a button click. The
     * clip length 1500000 is the 1500 ms file length times 1000, the same scale the other clip
     * builders use.
     */
    private AlertDialog openFromTheEditor(String clip) {
        Movie movie = new Movie();
        movie.addClip(new Clip(clip, 1500000L), 0);
        DZDazzleApplication.setMovie(movie);
        reverse = Robolectric.buildActivity(DZReverseVideoActivity.class, new Intent(app, DZReverseVideoActivity.class))
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.reverse_ack_dialogue_msg), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        return confirm;
    }

    @Test
    public void asksFirstAndGoesBackToTheEditorWhenCancelledOrWhenReversingFails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers external storage as 524288 blocks with 262144 free and available, so the
        // screen's free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
        String clip = MediaClips.clip(folder.newFile("walk.mp4"), 1500);

        // Cancelled, the editor gets its movie back as it was.
        openFromTheEditor(clip).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(DZEditActivity.class.getName(), editor.getComponent().getClassName());
        // A cancel carries no reversed movie back, and the editor goes on reading the
        // application's movie, whose first clip is checked next.
        assertFalse(editor.hasExtra("REVERSED_MOVIE"));
        assertEquals(clip, DZDazzleApplication.getMovie().getClip(0).getPath());
        assertTrue(reverse.isFinishing());

        // Confirmed on a clip the decoder can't open, the engine stops at once: the user is told,
        // the half-written file goes and the screen closes on the editor's unchanged movie.
        // (Robolectric's decoders render no frames to a surface, so a readable clip never
        // reaches the engine's end here.)
        String broken = MediaClips.described(folder.newFile("broken.mp4"), 1500);
        // The reverse work runs off the main thread. The loop therefore alternates draining the
        // main looper with 20 ms sleeps until the screen finishes or 10 seconds pass; on timeout
        // the assertion below fails.
        openFromTheEditor(broken).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (!reverse.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(reverse.isFinishing());
        assertEquals("Failed to create movie", ShadowToast.getTextOfLatestToast());
        // Only .mp4 names in the temp directory are counted, so other files left there do not
        // affect the check that the partial output was deleted.
        File[] leftover = AppUtils.getTempDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        });
        assertEquals(0, leftover.length);
        assertEquals(broken, DZDazzleApplication.getMovie().getClip(0).getPath());
    }

    @Test
    public void aMovieRestoredWithoutStorageAccessKeepsItsClipOrderOnceGranted() throws Exception {
        String first = MediaClips.clip(folder.newFile("first.mp4"), 1500);
        String second = MediaClips.clip(folder.newFile("second.mp4"), 1500);
        // The screen comes back from a saved state before storage access is granted.
        Bundle saved = new Bundle();
        // SAVE_MOVIE holds the clip paths in order. No permission has been granted yet when create
        // receives this bundle, so the movie cannot be rebuilt until the grant arrives.
        saved.putStringArray("SAVE_MOVIE", new String[]{first, second});
        reverse = Robolectric.buildActivity(DZReverseVideoActivity.class, new Intent(app, DZReverseVideoActivity.class))
                .create(saved).start().resume().get();

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // The grant is recorded in the shadow application first and then reported to the activity
        // directly, so any permission check the callback makes also passes.
        reverse.onRequestPermissionsResult(14, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Movie movie = DZDazzleApplication.getMovie();
        // Both clips come back in the saved order: first at index 0 and second at index 1.
        assertEquals(2, movie.getClipCount());
        assertEquals(first, movie.getClip(0).getPath());
        assertEquals(second, movie.getClip(1).getPath());
    }

    @Test
    public void progressStillQueuedWhenTheScreenClosesIsDropped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
        Movie movie = new Movie();
        movie.addClip(new Clip(MediaClips.clip(folder.newFile("walk.mp4"), 1500), 1500000L), 0);
        DZDazzleApplication.setMovie(movie);
        ActivityController<DZReverseVideoActivity> screen =
                Robolectric.buildActivity(DZReverseVideoActivity.class, new Intent(app, DZReverseVideoActivity.class)).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // The engine reports progress, and the screen is gone before the report is shown.
        screen.get().onProgress(40);
        // The progress report is queued while the screen is alive, and destroying the screen
        // before idling leaves it pending. The idle below then runs it against a destroyed screen.
        // The test has no assertions and passes only if that throws nothing.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
