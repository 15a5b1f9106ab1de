package com.fennezo.editor.videostar.customui;

import com.fennezo.editor.videostar.MainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZEditActivity;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.fragments.DZEffectsPlayerFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.fennezo.editor.videostar_framework.assets.MediaResource;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;
import com.obnevex.multimedia.core.Clip;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An on-demand sound clip in the editor's instant-effect bar (FilterAdapter / FilterViewHolder,
 * downloads queued by the player mode's TaskQueue): a tap on a clip whose sound is not on the
 * device fetches it from the server into the audio clips folder, and a tap once it is there
 * selects it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDemandSoundClipTest {

    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();

    @Rule(order = 1)
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 2)
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZEditActivity> controller;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The editor on a two-second clip, opened as the library opens it, in its player mode. */
    private DZEditActivity openEditor() throws Exception {
        String path = folder.newFile("one.mp4").getAbsolutePath();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16 * 60]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Movie movie = new Movie();
        movie.addClip(new Clip(path, 2000000L), 0);
        DZDazzleApplication.setMovie(movie);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFirstFlavour());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();

        controller = Robolectric.buildActivity(DZEditActivity.class, new Intent(app, DZEditActivity.class)).setup().visible();
        idle(100);
        // The host's part: the preview's GL surface comes up, as the GL thread reports it.
        fragment(DZEffectsPlayerFragment.class).onSurfaceCreated(null, null);
        MainLooper.waitUntil("the player mode", 50, () -> fragment(DZPlayerFragment.class) != null
                && fragment(DZPlayerFragment.class).getView() != null);
        idle(500);
        return controller.get();
    }

    /** Leaves the editor as the user does: closing the player mode finishes it. */
    @After
    public void closeEditor() throws Exception {
        final DZEditActivity editor = controller.get();
        if (!editor.isFinishing()) {
            editor.finishCurrentMode();
            MainLooper.waitUntil("the editor closing", 50, editor::isFinishing);
        }
        controller.pause().stop().destroy();
    }

    private static View row(InstantActionRecyclerView bar, HashMap<String, Object> item) {
        FilterAdapter adapter = (FilterAdapter) bar.getAdapter();
        return bar.findViewHolderForAdapterPosition(adapter.getFilters().indexOf(item)).itemView;
    }

    @Test
    public void anOnDemandSoundClipIsDownloadedOnItsFirstTapAndSelectedOnTheNext() throws Exception {
        // The home screen's state: the raw resources are not in use (DZMainActivity.onCreate).
        PrefsHelper.setEnabled(false);
        DZEditActivity editor = openEditor();
        DZPlayerFragment player = fragment(DZPlayerFragment.class);
        InstantActionRecyclerView bar = (InstantActionRecyclerView) player.getView().findViewById(R.id.video_filter_options_post);
        FilterAdapter adapter = (FilterAdapter) bar.getAdapter();
        // The mode button switches the bar to the sound effects.
        ((InstantActionSelectionView) player.getView().findViewById(R.id.ia_selection_view_post)).getChildAt(0).performClick();
        idle(2000);
        assertEquals(1, adapter.getMode());

        // The editor's sound list names the clap clip (110) after the laugh (113), but the list the
        // bar is built from lacks it; the catalogue's own on-demand entry takes that place (and
        // the row's free slot). Its sound path is the one the catalogue resolves on a first build
        // in a process (the cached catalogue may hold another test's folder).
        final HashMap<String, Object> clap = EffectCatalog.getAudioFilterById(110);
        final String sound = ResourceFiles.resolvePath(ResourceFiles.getAudioClipsPath(), MediaResource.CLAP_AUDIO);
        clap.put("FLAVOUR_AUDIO_PATH", sound);
        ArrayList<HashMap<String, Object>> filters = adapter.getFilters();
        filters.remove(null);
        filters.add(filters.indexOf(EffectCatalog.getAudioFilterById(113)) + 1, clap);
        adapter.notifyDataSetChanged();
        idle(100);
        assertFalse(new File(sound).exists());

        // First tap: the sound is downloaded; nothing is selected yet.
        row(bar, clap).performClick();
        assertTrue(player.isDownloading(110));
        MainLooper.waitUntil("the download", 50, () -> !player.isDownloading(110));
        assertTrue(servers.server().requests().contains("/On_Demand/AudioClips/clap.mp3"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/on_demand/audioclips/clap.mp3").toPath()),
                Files.readAllBytes(new File(sound).toPath()));
        assertNull(DZDazzleApplication.getActiveAudioFilter());

        // Next tap: on the row's redraw the clip is the active sound effect, and the editor plays
        // it (once it has played, the bar clears it again).
        idle(100);
        row(bar, clap).performClick();
        bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bar.getHeight(), View.MeasureSpec.EXACTLY));
        bar.layout(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom());
        assertSame(clap, DZDazzleApplication.getActiveAudioFilter());
        MainLooper.waitUntil("the editor playing", 50, editor::isPlaying);
    }
}
