package com.fennezo.editor.videostar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMusicSelectionActivity;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The music genre update, started as the push receiver starts it, fetches each genre's tracks from
 * the server one after the other, and the music picker then lists the served tracks of a genre.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreUpdateTest {

    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();
    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private static final String[] BUNDLED_TRACKS = {"skate_board_music", "action", "chill", "comedy", "drama", "dream", "energetic", "goosebumps"};

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void genreUpdateFillsThePickersGenreList() throws Exception {
        Intent update = new Intent(app, StartupService.class)
                .putExtra("key_init_music_update", true)
                .putExtra("key_init_genre_list_update", new String[]{"chill", "drama"});
        Robolectric.buildIntentService(StartupService.class, update).create().handleIntent().destroy();

        // The second genre is fetched only once the first has been stored.
        long deadline = System.currentTimeMillis() + 10000;
        String drama;
        while ((drama = AppPreferences.getInstance(app).getPreference("drama")) == null || !drama.contains("Closing Curtain")) {
            assertTrue("the genres never arrived", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
        List<String> genreRequests = new ArrayList<>();
        for (String request : servers.server().requests()) {
            if (request.contains("query=viztunes")) {
                genreRequests.add(request);
            }
        }
        assertEquals(Arrays.asList("/api.php?query=viztunes&genre=CHILL", "/api.php?query=viztunes&genre=DRAMA"), genreRequests);

        // The picker also lists the bundled tracks; the host's media framework knows they last 30 s.
        for (String track : BUNDLED_TRACKS) {
            String path = app.getFilesDir().getPath() + AudioClipsManager.VIZTUNES_DIR + track + ".mp3";
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(path)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppUtils.getPreferences(app).edit().putBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, true).commit();
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        Intent open = new Intent(app, DZMusicSelectionActivity.class)
                .putExtra("SEEK_VALUE", 50).putExtra("OWNER_ACTIVITY", "edit");
        DZMusicSelectionActivity picker = Robolectric.buildActivity(DZMusicSelectionActivity.class, open).setup().visible().get();
        picker.openGenreFragment("chill");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView list = (RecyclerView) picker.getSupportFragmentManager()
                .findFragmentById(R.id.music_gallery_holder).getView().findViewById(R.id.music_list);
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.music_genre_item_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Slow Harbour", "Quiet Lanterns"), titles);
    }
}
