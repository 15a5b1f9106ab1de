/*
 * Drives the music picker under Robolectric as the editor starts it and checks what it hands back.
 * openFromTheEditor registers a 30 s duration for each bundled track with both the shadow metadata
 * retriever and the shadow media player, and grants storage reading. It also stores the coach-mark
 * flag and an active flavour with no usable audio path, then starts and shows the picker with the
 * editor's extras. Each test lays out the music list, clicks rows or buttons, idles the main
 * looper, and reads the result code and intent from the activity's shadow or inspects the genre
 * fragment.
 */
package com.fennezo.editor.videostar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.fragments.DZMusicViztunesGenreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

/**
 * The music picker, opened as the editor opens it, lists the bundled tracks; the chosen track,
 * its start and the volume go back to the editor, and back returns nothing. A genre card without a
 * list opens an empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class DZMusicSelectionActivityTest {

    /**
     * Its length fixes where the genre cards start, after the no-music row, the header and these
     * eight tracks, at position 2 + 8 = 10.
     */
    private static final String[] TRACKS = {"skate_board_music", "action", "chill", "comedy", "drama", "dream", "energetic", "goosebumps"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every main looper task due within one simulated second.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The bundled tracks as the splash extracts them; the host's media framework knows they last
     * 30 s.
     */
    private String trackFile(String name) {
        // The path is the files directory, then AudioClipsManager.VIZTUNES_DIR, then the name plus
        // ".mp3"; for "action" this is the exact string the result test expects back.
        String path = app.getFilesDir().getPath() + AudioClipsManager.VIZTUNES_DIR + name + ".mp3";
        // The retriever entry is keyed by Uri.parse of the bare path, which has no scheme, while
        // the player entry below is keyed by Uri.fromFile, a file: URI; registering both means a
        // lookup through either form finds the 30000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        // MediaInfo(30000, 0) gives a 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        return path;
    }

    private DZMusicSelectionActivity openFromTheEditor() {
        for (String track : TRACKS) {
            trackFile(track);
        }
        // Granted before the activity is built, so the permission is already held when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();
        HashMap<String, Object> flavour = new HashMap<>();
        // The editor's current audio path is an Integer -1, not a string; with nothing chosen,
        // done then reports music_old as true.
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        DZDazzleApplication.setmActiveFlavourInfo(flavour);

        // OWNER_ACTIVITY "edit" and SEEK_VALUE 50 are the extras the editor test shows the editor
        // sending, along with its touch coordinates.
        Intent intent = new Intent(app, DZMusicSelectionActivity.class)
                .putExtra("xvalue", 600f).putExtra("yvalue", 1100f)
                .putExtra("parentx", 600f).putExtra("parenty", 1100f)
                .putExtra("key_show_volume_controller", true)
                .putExtra("SEEK_VALUE", 50)
                .putExtra("OWNER_ACTIVITY", "edit");
        DZMusicSelectionActivity picker = Robolectric.buildActivity(DZMusicSelectionActivity.class, intent).setup().visible().get();
        idle();
        return picker;
    }

    /** The picker's list of music, laid out on the screen. */
    private static RecyclerView musicList(DZMusicSelectionActivity picker) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.music_list);
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would find nothing.
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void returnsTheChosenTrackItsStartAndTheVolume() {
        DZMusicSelectionActivity picker = openFromTheEditor();
        RecyclerView list = musicList(picker);
        // No music, the header, then the tracks.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        // Position 3 is the second track: 0 is no music, 1 the header, 2 skate_board_music, 3
        // action, shown with its title capitalised.
        assertEquals("Action", ((TextView) row.itemView.findViewById(R.id.music_title)).getText().toString());

        row.itemView.findViewById(R.id.card_view).performClick();
        idle();
        ((SeekBar) picker.findViewById(R.id.music_volume)).setProgress(80);
        // Sets the start directly to 4000 ms, which comes back as track_start_position.
        picker.startPositionOfTrack(4000);
        picker.findViewById(R.id.action_done).performClick();

        ShadowActivity result = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertEquals(app.getFilesDir().getPath() + AudioClipsManager.VIZTUNES_DIR + "action.mp3", data.getStringExtra("FLAVOUR_AUDIO_PATH"));
        assertEquals(4000, data.getIntExtra("track_start_position", -1));
        assertEquals(80, data.getIntExtra("SEEK_VALUE", -1));
        // A new track was chosen, so the editor's old music is not kept.
        assertFalse(data.getBooleanExtra("music_old", true));
    }

    @Test
    public void aTrackReplayedAfterItsEndResumesWherePaused() {
        DZMusicSelectionActivity picker = openFromTheEditor();
        musicList(picker).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_view).performClick();
        // 31 simulated seconds runs past the registered 30 s, so the clicked track plays to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // Played again from its start, paused at 5 s and played on: it goes on from 5 s.
        View playPause = picker.findViewById(R.id.play_pause_button);
        // First click plays from the start, five seconds later the second pauses at about 5 s, and
        // the third resumes; one more second of play must leave the secondary progress at 5000 ms
        // or beyond.
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        playPause.performClick();
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((SeekBar) picker.findViewById(R.id.player_seek_bar)).getSecondaryProgress() >= 5000);
    }

    @Test
    public void noMusicAndBackAreAnswersToo() {
        // Done with nothing chosen: no music, which is what the editor had.
        DZMusicSelectionActivity picker = openFromTheEditor();
        picker.findViewById(R.id.action_done).performClick();
        Intent data = shadowOf(picker).getResultIntent();
        assertNull(data.getStringExtra("FLAVOUR_AUDIO_PATH"));
        // Done with nothing chosen carries no path and asks the editor to keep its old music.
        assertTrue(data.getBooleanExtra("music_old", false));

        // Back leaves the editor's music as it was.
        picker = openFromTheEditor();
        // A fresh picker; back finishes it with RESULT_CANCELED and sets no result intent.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void aGenreCardWithoutAListOpensAnEmptyList() {
        DZMusicSelectionActivity picker = openFromTheEditor();
        RecyclerView list = musicList(picker);
        // The genre cards follow no music, the header and the tracks; their names are the app's
        // hidden data, so every card is blank, and no list is cached or bundled under it.
        list.scrollToPosition(2 + TRACKS.length);
        // Scrolling alone does not bind the target row; laying out again brings position 10 on
        // screen before it is clicked.
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(2 + TRACKS.length).itemView.findViewById(R.id.music_first_genre_holder).performClick();
        idle();

        // The genre screen replaces the picker's gallery holder, so it is looked up there.
        Fragment genre = picker.getSupportFragmentManager().findFragmentById(R.id.music_gallery_holder);
        assertTrue(genre instanceof DZMusicViztunesGenreFragment);
        assertEquals(0, ((RecyclerView) genre.getView().findViewById(R.id.music_list)).getAdapter().getItemCount());
        assertNull(AppPreferences.getInstance(app).getPreference(""));
    }
}
