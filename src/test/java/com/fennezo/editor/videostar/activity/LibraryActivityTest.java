package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.DZLibraryVideoFragment;
import com.fennezo.editor.videostar.fragments.MediaStoreVideos;
import com.obnevex.multimedia.core.Movie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/**
 * The library, opened as the home screen's edit button opens it, lists the gallery's clips; two
 * selected clips become the movie the editor opens with.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private final Application app = RuntimeEnvironment.getApplication();

    private static RecyclerView galleryPage(LibraryActivity library) {
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DZLibraryVideoFragment
                    && fragment.getArguments().getInt("gallery_type") == LibraryActivity.LIBRARY_TYPE_GALLERY) {
                RecyclerView list = ((DZLibraryVideoFragment) fragment).mRecyclerView;
                list.measure(720, 1280);
                list.layout(0, 0, 720, 1280);
                return list;
            }
        }
        throw new AssertionError("no gallery page");
    }

    @Test
    public void selectsTwoClipsAndOpensTheEditorWithAMovieOfBoth() throws Exception {
        String newer = MediaClips.clip(folder.newFile("newer.mp4"), 3000);
        String older = MediaClips.clip(folder.newFile("older.mp4"), 3000);
        MediaStoreVideos store = MediaStoreVideos.install();
        store.addVideo(newer, 3000, 2);
        store.addVideo(older, 3000, 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tutorial has been seen.
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();

        // As the home screen's edit button opens it: revealed from the button's centre.
        DZDazzleApplication.setLibraryAnimationStatus(true);
        Intent intent = new Intent(app, LibraryActivity.class)
                .putExtra("update_movie", false)
                .putExtra("xvalue", 360f)
                .putExtra("yvalue", 1000f)
                .putExtra("parent_context", "main_screen");
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup().visible();
        LibraryActivity library = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // My Videos, Gallery and Recommended; the gallery lists both clips, newest first.
        assertEquals(3, library.mViewPager.getAdapter().getCount());
        assertEquals(1, library.mViewPager.getCurrentItem());
        RecyclerView gallery = galleryPage(library);
        assertEquals(2, gallery.getAdapter().getItemCount());

        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail_img).performClick();
        gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(newer, older), DZDazzleApplication.getSelectedVideos());

        library.mGalleryEdit.performClick();
        Intent editor = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (editor == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(editor);
        assertEquals(DZEditActivity.class.getName(), editor.getComponent().getClassName());
        Movie movie = DZDazzleApplication.getMovie();
        assertEquals(2, movie.getClipCount());
        assertEquals(newer, movie.getClip(0).getPath());
        assertEquals(older, movie.getClip(1).getPath());
        assertEquals(6000000L, movie.getDuration());
        // The host destroys the library behind the editor, which ends its pages' players.
        controller.pause().stop().destroy();
    }
}
