package com.fennezo.editor.videostar.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.LibraryActivity;
import com.fennezo.editor.videostar.effects.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The library's pages (DZLibraryVideoFragment in LibraryActivity) list the activity's lists of
 * the media store's videos, the app's own on My Videos (with the saved videos the media store has
 * not listed) and the others on Gallery, and a tap hands the video to the activity's selection;
 * back on the library, the pages list the videos taken meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class DZLibraryVideoFragmentTest {

    @Rule
    public final ThreadsEnded threads = new ThreadsEnded();

    private static RecyclerView page(LibraryActivity activity, int galleryType) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DZLibraryVideoFragment
                    && fragment.getArguments().getInt("gallery_type") == galleryType) {
                RecyclerView list = ((DZLibraryVideoFragment) fragment).mRecyclerView;
                list.measure(1080, 1920);
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        throw new AssertionError("no library page of type " + galleryType);
    }

    @Test
    public void pagesListTheMediaStoreAndHandTheTappedVideoToTheActivity() throws Exception {
        MediaStoreVideos store = MediaStoreVideos.install();
        File made = new File(AppUtils.getAppDirectory(), "made.mp4");
        made.createNewFile();
        store.addVideo(made.getPath(), 4000, 3);
        store.addVideo("/storage/emulated/0/DCIM/Camera/newer.mp4", 5000, 2);
        store.addVideo("/storage/emulated/0/DCIM/Camera/older.mp4", 6000, 1);
        // A video saved in the app's folder that the media store has not listed yet.
        File saved = new File(AppUtils.getAppDirectory(), "saved.mp4");
        saved.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(saved.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(app, LibraryActivity.class)
                .putExtra("parent_context", "main_screen")
                .putExtra("update_movie", false)
                .putExtra("LIBRARY_TYPE", LibraryActivity.LIBRARY_TYPE_GALLERY);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup().visible();
        LibraryActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, page(activity, LibraryActivity.LIBRARY_TYPE_VIZMATO).getAdapter().getItemCount());
        RecyclerView gallery = page(activity, LibraryActivity.LIBRARY_TYPE_GALLERY);
        assertEquals(2, gallery.getAdapter().getItemCount());

        // Newest first; from the main screen a tap selects the video for editing.
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("/storage/emulated/0/DCIM/Camera/newer.mp4"), DZDazzleApplication.getSelectedVideos());
        assertEquals(1, DZDazzleApplication.getLibraryCount());

        // Back on the library after a video was taken, the pages list it.
        store.addVideo("/storage/emulated/0/DCIM/Camera/taken.mp4", 2000, 4);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, page(activity, LibraryActivity.LIBRARY_TYPE_GALLERY).getAdapter().getItemCount());
        // Closing the library ends its pages' players.
        controller.pause().stop().destroy();
    }
}
