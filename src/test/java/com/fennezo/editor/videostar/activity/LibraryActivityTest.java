/*
 * Robolectric tests for the library screen. Each test seeds its own MediaStoreVideos store and
 * opens the activity through open(), which grants storage permissions, marks the coach mark as
 * seen and lets the opening run for two seconds. The test then taps rows on the gallery page that
 * galleryPage locates and lays out, and checks the resulting selection, movie, store count, dialog
 * or toast. close() takes the activity through pause, stop and destroy after every test, so every
 * test must have called open() first.
 */
package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.DZLibraryVideoFragment;
import com.fennezo.editor.videostar.fragments.MediaStoreVideos;
import com.fennezo.editor.videostar.gallery.RecommendedVideo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevex.multimedia.core.Movie;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The library, opened as the home screen's edit button opens it, lists the gallery's clips; two
 * selected clips become the movie the editor opens with, deleted clips leave the grid, a clip the
 * editor cannot open gets the unsupported-video dialog and a failed recommended download closes
 * its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * Backing files for the clips are created here, so every test's files are deleted when it
     * ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With order 1 this rule is inner to the folder rule (default order), so it wraps the test
     * while the temporary files still exist.
     */
    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, so install() runs once per test and the addVideo
     * calls of one test never reach another.
     */
    private final MediaStoreVideos store = MediaStoreVideos.install();
    /**
     * Set by open() and read by close(); a test that never calls open() would leave it null and
     * make close() throw.
     */
    private ActivityController<LibraryActivity> controller;

    /**
     * Among the attached fragments, picks the DZLibraryVideoFragment whose "gallery_type" argument
     * equals LIBRARY_TYPE_GALLERY, skipping the other tabs' pages of the same class.
     */
    private static RecyclerView galleryPage(LibraryActivity library) {
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DZLibraryVideoFragment
                    && fragment.getArguments().getInt("gallery_type") == LibraryActivity.LIBRARY_TYPE_GALLERY) {
                RecyclerView list = ((DZLibraryVideoFragment) fragment).mRecyclerView;
                // Without a measure and layout the list creates no view holders, and
                // findViewHolderForAdapterPosition returns null; 720x1280 fits the two rows used
                // here.
                list.measure(720, 1280);
                list.layout(0, 0, 720, 1280);
                return list;
            }
        }
        // Reached when no gallery page is attached, for example if the pager has not built its
        // fragments yet.
        throw new AssertionError("no gallery page");
    }

    /**
     * Opens the library as the home screen's edit button does, the tutorial seen: revealed from
     * the button's centre.
     */
    private LibraryActivity open() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit() writes synchronously, so the flag is stored before the activity reads its
        // preferences during setup.
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();
        DZDazzleApplication.setLibraryAnimationStatus(true);
        // The point 360, 1000 lies inside the 720x1280 frame the lists are laid out in.
        Intent intent = new Intent(app, LibraryActivity.class)
                .putExtra("update_movie", false)
                .putExtra("xvalue", 360f)
                .putExtra("yvalue", 1000f)
                .putExtra("parent_context", "main_screen");
        // setup() runs create, start, post-create and resume; visible() attaches the window so
        // that clicks and layouts reach real views.
        controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup().visible();
        // Runs every main-looper task due within the next two seconds of Robolectric's paused
        // clock, which lets the opening reveal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    /**
     * The host destroys the library behind the screen it opened, or as it closes; that ends its
     * pages' players.
     */
    @After
    public void close() {
        // Relies on open() having set controller; each test in this class calls it.
        controller.pause().stop().destroy();
    }

    private static void tapClip(RecyclerView page, int position) {
        // The row at this position must already be laid out, otherwise the holder is null and this
        // throws.
        page.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail_img).performClick();
        // Runs the work the click posted, so the selection is updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectsTwoClipsAndOpensTheEditorWithAMovieOfBoth() throws Exception {
        // Each clip is 3000 ms long and has extractor tracks, so the editor can build a movie from
        // it.
        String newer = MediaClips.clip(folder.newFile("newer.mp4"), 3000);
        String older = MediaClips.clip(folder.newFile("older.mp4"), 3000);
        // The newer clip gets 2 and the older gets 1, and the gallery is expected to show newer at
        // position 0.
        store.addVideo(newer, 3000, 2);
        store.addVideo(older, 3000, 1);
        LibraryActivity library = open();

        // My Videos, Gallery and Recommended; the gallery lists both clips, newest first.
        assertEquals(3, library.mViewPager.getAdapter().getCount());
        // Page 1 of the three is the gallery, so the library opens on its middle tab.
        assertEquals(1, library.mViewPager.getCurrentItem());
        RecyclerView gallery = galleryPage(library);
        assertEquals(2, gallery.getAdapter().getItemCount());

        // The taps are made in row order, so the selection list is expected to hold newer before
        // older.
        tapClip(gallery, 0);
        tapClip(gallery, 1);
        assertEquals(Arrays.asList(newer, older), DZDazzleApplication.getSelectedVideos());

        library.mGalleryEdit.performClick();
        Intent editor = null;
        long deadline = System.currentTimeMillis() + 10000;
        // Polls in real time for up to 10 s: each pass runs the main looper, takes any started
        // activity, then sleeps 20 ms so that other threads can progress.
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
        // Durations are in microseconds: two clips of 3000 ms, each 3,000,000 µs, give 6,000,000.
        assertEquals(6000000L, movie.getDuration());
    }

    @Test
    public void deletedClipsLeaveTheGrid() {
        // These paths have no files or extractor data behind them; the test checks only the store
        // and the grid.
        store.addVideo("/storage/emulated/0/DCIM/Camera/newer.mp4", 3000, 2);
        store.addVideo("/storage/emulated/0/DCIM/Camera/older.mp4", 3000, 1);
        LibraryActivity library = open();

        // Tapping a row opens the action mode, so mActionMode is non-null when the next line reads
        // it.
        tapClip(galleryPage(library), 1);
        library.mActionMode.getCustomView().findViewById(R.id.gallery_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion work the confirm posted before the store and the list are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, store.count());
        // galleryPage lays the list out again, so the count reflects the adapter after the
        // removal.
        assertEquals(1, galleryPage(library).getAdapter().getItemCount());
    }

    @Test
    public void aGalleryClipTheEditorCannotOpenGetsTheUnsupportedVideoDialog() throws Exception {
        // Only MP4 and MOV files are opened; a 3GP clip is rejected as it stands.
        store.addVideo(MediaClips.described(folder.newFile("old.3gp"), 3000), 3000, 1);
        LibraryActivity library = open();

        tapClip(galleryPage(library), 0);
        library.mGalleryEdit.performClick();
        // Polls until any dialog is shown, since the rejection may arrive after the edit click
        // returns.
        MainLooper.waitUntil("the unsupported-video dialog", 50, () -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.video_import_error), message.getText().toString());
        // The rejected clip must not have been added, so the movie stays empty.
        assertEquals(0, DZDazzleApplication.getMovie().getClipCount());
    }

    @Test
    public void aFailedRecommendedDownloadClosesItsProgressAndSaysSo() throws Exception {
        LibraryActivity library = open();
        library.mRecommended.performClick();
        // Gives the switch to the Recommended tab one second of main-looper time to attach its
        // fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The recommended list is the app's hidden data, which nothing here decodes: the page is
        // handed one video as its loader hands the list. No server is up, so its download fails.
        ArrayList<RecommendedVideo> videos = new Gson().fromJson("[{id: '7', url: 'skate.mp4', thumbnail: 'skate.jpg', duration: '00:10'}]",
                new TypeToken<ArrayList<RecommendedVideo>>() { }.getType());
        // Feeds the list straight to the fragment's completion callback, as its loader would.
        library.mRecommendedFragment.onCompletion(videos);
        RecyclerView page = library.mRecommendedFragment.getView().findViewById(R.id.recommended_video_recycler);
        page.measure(720, 1280);
        // Lays the page out so that row 0 has a view holder to click.
        page.layout(0, 0, 720, 1280);
        page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_base).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With a recommended video chosen, the edit button starts its download, and the progress
        // overlay is shown right away.
        library.mGalleryEdit.performClick();
        View progress = library.findViewById(R.id.libraryFrameLayout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The overlay goes back to GONE only after the download has failed.
        MainLooper.waitUntil("the progress closing", 50, () -> progress.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
    }
}
