package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.MainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.fragments.DZClipFragment;
import com.fennezo.editor.videostar.fragments.DZExportFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.fennezo.editor.videostar.fragments.DZTextFragment;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Filter2;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The editor, opened as the library opens it (the movie of the chosen clips in the application,
 * the first flavour active, a plain intent): it plays and pauses, keeps a cut made in clip mode,
 * puts a text made in text mode into the movie, takes the track the music picker returns and
 * hands an export to the saving screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DZEditActivityTest {

    private static final long CLIP_US = 2000000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZEditActivity> controller;

    private static void idle(long ms) {
        EditorUnderTest.idle(ms);
    }

    private DZEditActivity openEditor() throws Exception {
        controller = EditorUnderTest.open(folder, CLIP_US / 1000, CLIP_US / 1000);
        return controller.get();
    }

    @After
    public void closeEditor() throws Exception {
        if (controller != null) {
            EditorUnderTest.close(controller);
        }
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    @Test
    public void opensAMovieOfTwoClipsAndPlaysAndPausesIt() throws Exception {
        final DZEditActivity editor = openEditor();
        assertEquals(DZEditActivity.EditMode.PLAYER, editor.mCurrentMode);
        assertEquals(AppUtils.formatTime(2 * CLIP_US / 1000), ((TextView) editor.findViewById(R.id.video_duration)).getText().toString());
        assertFalse(editor.isPlaying());

        tap(editor, R.id.play_pause);
        MainLooper.waitUntil("playing", 50, editor::isPlaying);
        assertTrue(editor.findViewById(R.id.video_preview).getKeepScreenOn());

        tap(editor, R.id.play_pause);
        MainLooper.waitUntil("paused", 50, () -> !editor.isPlaying());
        MainLooper.waitUntil("the screen may sleep", 50, () -> !editor.findViewById(R.id.video_preview).getKeepScreenOn());
    }

    @Test
    public void aMovieWithoutClipsIsToldAndClosesTheEditor() throws Exception {
        DZDazzleApplication.setMovie(new Movie());
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DZEditActivity> empty =
                Robolectric.buildActivity(DZEditActivity.class, new Intent(app, DZEditActivity.class)).create();
        assertTrue(empty.get().isFinishing());
        assertEquals(app.getString(R.string.error_load_movie), ShadowToast.getTextOfLatestToast());
        // A finish in onCreate takes the activity straight to its destruction.
        empty.destroy();
    }

    @Test
    public void opensBeforeTheStoragePermissionIsGrantedAndAsksForIt() throws Exception {
        Movie movie = new Movie();
        movie.addClip(new Clip(folder.newFile("clip.mp4").getAbsolutePath(), CLIP_US), 0);
        DZDazzleApplication.setMovie(movie);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();
        controller = Robolectric.buildActivity(DZEditActivity.class, new Intent(app, DZEditActivity.class)).setup().visible();
        idle(500);

        assertArrayEquals(DZEditActivity.STORAGE_PERMISSION, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        // The user leaves without granting it.
        controller.get().finish();
    }

    @Test
    public void leavingTheEditorBeforeTheFirstRunMarkIsDueIsQuiet() throws Exception {
        final DZEditActivity editor = openEditor();
        // The first-run marks are due when the player comes back from a mode.
        AppUtils.getPreferences(editor).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false).commit();
        tap(editor, R.id.clip_fab);
        MainLooper.waitUntil("the clip mode", 50, () -> editor.mCurrentFragmentHelper instanceof DZClipFragment
                && ((DZClipFragment) editor.mCurrentFragmentHelper).getView() != null);
        ((DZClipFragment) editor.mCurrentFragmentHelper).getView().findViewById(R.id.done_clip).performClick();
        EditorUnderTest.waitForPlayerMode(editor);

        // The user leaves the editor within the two seconds before the mark shows.
        editor.finishCurrentMode();
        MainLooper.waitUntil("the editor closing", 10, editor::isFinishing);
        controller.pause().stop().destroy();
        controller = null;
        idle(2000);
    }

    @Test
    public void aCutMadeInClipModeIsKeptWhenTheModeCloses() throws Exception {
        final DZEditActivity editor = openEditor();
        Movie movie = DZDazzleApplication.getMovie();

        tap(editor, R.id.clip_fab);
        MainLooper.waitUntil("the clip mode", 50, () -> editor.mCurrentFragmentHelper instanceof DZClipFragment
                && ((DZClipFragment) editor.mCurrentFragmentHelper).getView() != null);
        DZClipFragment clipMode = (DZClipFragment) editor.mCurrentFragmentHelper;
        // Half a second cut out of the first clip, as the clip list reports it: the header is
        // dragged to 0.5 s, the cut button opens the cut there, the header is dragged on to 1 s and
        // the button ends the cut.
        clipMode.onCutHeaderDragUp(500000L);
        idle(300);
        clipMode.addCutSegment(500000L, -1L);
        idle(100);
        clipMode.onCutHeaderDragUp(1000000L);
        idle(300);
        clipMode.endOpenCutSegment(1000000L);
        idle(100);
        clipMode.getView().findViewById(R.id.done_clip).performClick();
        EditorUnderTest.waitForPlayerMode(editor);

        assertEquals(1, movie.getClip(0).getSegmentList().size());
        assertEquals(0, movie.getClip(1).getSegmentList().size());
        assertEquals(2 * CLIP_US - 500000L, movie.getDuration());
        assertEquals(AppUtils.formatTime(movie.getDuration() / 1000), ((TextView) editor.findViewById(R.id.video_duration)).getText().toString());
    }

    @Test
    // Text mode draws a preview of each bundled font as soon as the fonts load, sized from
    // Paint.getTextBounds; only native graphics measure text (legacy graphics give empty bounds).
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextAddedInTextModeIsInTheMovie() throws Exception {
        final DZEditActivity editor = openEditor();
        Movie movie = DZDazzleApplication.getMovie();
        assertEquals(0, movie.getTextTracks().size());

        tap(editor, R.id.text_fab);
        MainLooper.waitUntil("the text mode", 50, () -> editor.mCurrentFragmentHelper instanceof DZTextFragment
                && ((DZTextFragment) editor.mCurrentFragmentHelper).getView() != null);
        idle(500);

        // The timeline's text button starts a text at the scrubber; at 1 s it ends it.
        tap(editor, R.id.thumbnail_text_indicator);
        idle(500);
        editor.seekToFrame(1000);
        idle(100);
        tap(editor, R.id.thumbnail_text_indicator);
        idle(500);

        ArrayList<Filter2> texts = movie.getTextTracks();
        assertEquals(1, texts.size());
        assertNotNull(texts.get(0));
        assertEquals(1, editor.getTextDataArray().size());
    }

    @Test
    public void theMusicChosenInThePickerIsSetOnTheMovie() throws Exception {
        final DZEditActivity editor = openEditor();

        tap(editor, R.id.music_fab);
        Intent toPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(DZMusicSelectionActivity.class.getName(), toPicker.getComponent().getClassName());
        assertEquals("edit", toPicker.getStringExtra("OWNER_ACTIVITY"));
        assertFalse(editor.findViewById(R.id.music_fab).isEnabled());

        // What the picker answers for a track from the phone at 80 % volume, started at 3 s.
        String track = folder.newFile("song.mp3").getAbsolutePath();
        Intent chosen = new Intent();
        chosen.putExtra("SEEK_VALUE", 80);
        chosen.putExtra("FLAVOUR_AUDIO_PATH", track);
        chosen.putExtra("track_start_position", 3000);
        chosen.putExtra("music_old", false);
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, chosen);
        idle(500);

        assertEquals(track, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
        assertEquals(80, DZDazzleApplication.getmActiveFlavourInfo().get("SEEK_VALUE"));
        assertEquals(3000, DZDazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
        assertTrue(editor.findViewById(R.id.music_fab).isEnabled());
    }

    @Test
    public void exportOpensTheSavingScreen() throws Exception {
        final DZEditActivity editor = openEditor();
        // Export checks for free space first.
        ShadowStatFs.registerStats(AppUtils.getAppDirectory(), 1000000, 1000000, 1000000);

        ((DZPlayerFragment) editor.mCurrentFragmentHelper).getView().findViewById(R.id.save_button).performClick();
        MainLooper.waitUntil("the export mode", 50, () -> editor.mCurrentFragmentHelper instanceof DZExportFragment
                && ((DZExportFragment) editor.mCurrentFragmentHelper).getView() != null);
        idle(500);

        // The first share entry saves to the gallery.
        RecyclerView shareList = ((DZExportFragment) editor.mCurrentFragmentHelper).getView().findViewById(R.id.export_share_list);
        shareList.measure(1080, 300);
        shareList.layout(0, 0, 1080, 300);
        shareList.findViewHolderForAdapterPosition(0).itemView.performClick();
        MainLooper.waitUntil("the editor closing", 50, editor::isFinishing);

        Intent saving = shadowOf(editor).getNextStartedActivity();
        assertEquals(DZSavingVideoActivity.class.getName(), saving.getComponent().getClassName());
        assertFalse(saving.hasExtra("packageName"));
        assertFalse(saving.getBooleanExtra("addToBackStack", true));
        assertEquals(2, DZDazzleApplication.getMovie().getClipCount());
    }
}
