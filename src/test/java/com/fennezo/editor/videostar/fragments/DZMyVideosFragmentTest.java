/*
 * Fills MediaStoreVideos with two videos, grants both storage permissions and opens
 * DZMyVideosActivity as if from the main screen. It then lays out the list so its rows exist, taps
 * delete on one row and confirms the dialog. Finally it checks that both the store and the list
 * have dropped from two videos to one.
 */
package com.fennezo.editor.videostar.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZMyVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * My Videos (DZMyVideosFragment in DZMyVideosActivity) deletes the chosen video from the media
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class DZMyVideosFragmentTest {

    @Test
    public void deleteRemovesTheChosenVideoFromTheMediaStore() {
        MediaStoreVideos store = MediaStoreVideos.install();
        store.addVideo("/storage/emulated/0/Vizmato/newer.mp4", 4000, 2);
        store.addVideo("/storage/emulated/0/Vizmato/older.mp4", 5000, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the activity is built, so they are already held
        // during its setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(app, DZMyVideosActivity.class).putExtra("parent_context", "main_screen");
        DZMyVideosActivity activity = Robolectric.buildActivity(DZMyVideosActivity.class, intent).setup().visible().get();
        // The list loads when the opening reveal has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_videos_recycler_view);
        // A RecyclerView binds no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest first: row 1 is older.mp4.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.my_vid_delete).performClick();
        // The latest dialog is the confirmation the delete tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirmation run before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The store loses the video and the adapter loses its row: 2 becomes 1 in both.
        assertEquals(1, store.count());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
