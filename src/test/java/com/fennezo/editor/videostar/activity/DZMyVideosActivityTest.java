/*
 * Checks the My Videos screen under Robolectric. Two videos are registered through
 * MediaStoreVideos and storage access is granted, then the screen is built with parent_context
 * main_screen. The list is measured and laid out by hand so that its rows exist, and the second
 * row is tapped. The preview fragment found by the helper must carry that row's path while the
 * toolbar is hidden. A back press must then remove or hide the preview, show the toolbar again and
 * leave the activity running.
 */
package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.fragments.DZVideoPreviewFragment;
import com.fennezo.editor.videostar.fragments.MediaStoreVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * My Videos lists the saved videos and opens the tapped one's preview over the list; back closes
 * the preview again.
 */
@RunWith(RobolectricTestRunner.class)
public class DZMyVideosActivityTest {

    /**
     * Returns the first added DZVideoPreviewFragment among the fragments of the manager that each
     * of the activity's fragments belongs to, or null when none is added. A preview that has been
     * removed therefore reads as null.
     */
    private static DZVideoPreviewFragment preview(DZMyVideosActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getFragmentManager().getFragments()) {
                if (child instanceof DZVideoPreviewFragment && child.isAdded()) {
                    return (DZVideoPreviewFragment) child;
                }
            }
        }
        return null;
    }

    @Test
    public void opensTheTappedVideosPreview() {
        MediaStoreVideos store = MediaStoreVideos.install();
        store.addVideo("/storage/emulated/0/Vizmato/party.mp4", 4000, 2);
        store.addVideo("/storage/emulated/0/Vizmato/beach.mp4", 5000, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(app, DZMyVideosActivity.class).putExtra("parent_context", "main_screen");
        DZMyVideosActivity activity = Robolectric.buildActivity(DZMyVideosActivity.class, intent).setup().visible().get();
        // Two seconds of main-looper time let the screen's loading and posted work run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_videos_recycler_view);
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition below would return null.
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest first: row 1 is beach.mp4.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_videos_click_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DZVideoPreviewFragment preview = preview(activity);
        assertNotNull(preview);
        assertEquals("/storage/emulated/0/Vizmato/beach.mp4", preview.getArguments().getString("video_path"));
        // While the preview is shown the screen's toolbar is GONE; after back it must be VISIBLE
        // again.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_my_videos).getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Either outcome counts as closed: the preview removed from the manager, or still attached
        // but no longer visible.
        assertTrue(preview(activity) == null || !preview(activity).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_my_videos).getVisibility());
        // Back is consumed by closing the preview, so the activity itself must not be finishing.
        assertFalse(activity.isFinishing());
    }
}
