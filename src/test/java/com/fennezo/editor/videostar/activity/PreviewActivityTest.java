/*
 * Opens PreviewActivity for a clip that is registered in a MediaStoreVideos store and saved under
 * the app directory. The test taps delete, confirms the dialog, and checks that the store entry
 * and the file are both gone and the activity is finishing.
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
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.MediaStoreVideos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The saved video's preview deletes the video once the user confirms, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Declared as a rule, it wraps the test method, and controller is destroyed at its end, inside
     * the rule.
     */
    @Rule
    public final ThreadsEnded threads = new ThreadsEnded();

    @Test
    public void deleteAsksThenRemovesTheVideoAndCloses() throws Exception {
        // Placed in the app directory rather than a temporary folder; the delete is expected to
        // remove the file itself.
        File video = new File(AppUtils.getAppDirectory(), "saved.mp4");
        MediaStoreVideos store = MediaStoreVideos.install();
        // The returned store id is passed to the activity as the "video_id" extra string.
        long id = store.addVideo(MediaClips.described(video, 3000), 3000, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // "00:03" matches the 3000 ms given to the store and the metadata.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("video_path", video.getPath())
                .putExtra("video_duration", "00:03").putExtra("video_id", String.valueOf(id));
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible();
        PreviewActivity preview = controller.get();

        preview.findViewById(R.id.gallery_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checked before the confirm: showing the dialog alone must not delete anything.
        assertEquals(1, store.count());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion work posted by the confirm before the store and the file are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, store.count());
        assertFalse(video.exists());
        assertTrue(preview.isFinishing());
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }
}
