package com.fennezo.editor.videostar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar.InApp.modelstore.StoreCategory;
import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.InApp.store.StoreProduct;
import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ServerUp;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZMusicSelectionActivity;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.store.menu.StoreMenuFragment;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The music genre update, started as the push receiver starts it, fetches each genre's tracks from
 * the server one after the other, and the music picker then lists the served tracks of a genre: a
 * free one chosen there goes back to the editor, a locked one opens the store menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreUpdateTest {

    @Rule(order = 0)
    public final ServerUp servers = new ServerUp();
    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private static final String[] BUNDLED_TRACKS = {"skate_board_music", "action", "chill", "comedy", "drama", "dream", "energetic", "goosebumps"};

    private final Application app = RuntimeEnvironment.getApplication();

    private DZMusicSelectionActivity picker;

    /**
     * Runs the genre update for the genres, as the push receiver starts it, until the last has
     * been stored: each is fetched only once the one before it has been stored.
     */
    private void updateGenres(String... genres) throws Exception {
        Intent update = new Intent(app, StartupService.class)
                .putExtra("key_init_music_update", true)
                .putExtra("key_init_genre_list_update", genres);
        Robolectric.buildIntentService(StartupService.class, update).create().handleIntent().destroy();
        String last = genres[genres.length - 1];
        MainLooper.waitUntil("the genres arriving", 50, () -> AppPreferences.getInstance(app).getPreference(last) != null);
    }

    /** The picker, opened as the editor opens it, showing the list of the genre. */
    private RecyclerView openGenre(String genre) {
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
        picker = Robolectric.buildActivity(DZMusicSelectionActivity.class, open).setup().visible().get();
        picker.openGenreFragment(genre);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView list = (RecyclerView) picker.getSupportFragmentManager()
                .findFragmentById(R.id.music_gallery_holder).getView().findViewById(R.id.music_list);
        list.measure(720, 1280);
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Taps the track's card in the genre list. */
    private void choose(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.music_genre_item_card_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean storeMenuShown() {
        return picker.getSupportFragmentManager().findFragmentById(R.id.music_store_holder) instanceof StoreMenuFragment;
    }

    @Test
    public void genreUpdateFillsThePickersGenreList() throws Exception {
        updateGenres("chill", "drama");
        assertTrue(AppPreferences.getInstance(app).getPreference("drama").contains("Closing Curtain"));
        List<String> genreRequests = new ArrayList<>();
        for (String request : servers.server().requests()) {
            if (request.contains("query=viztunes")) {
                genreRequests.add(request);
            }
        }
        assertEquals(Arrays.asList("/api.php?query=viztunes&genre=CHILL", "/api.php?query=viztunes&genre=DRAMA"), genreRequests);

        RecyclerView list = openGenre("chill");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.music_genre_item_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Slow Harbour", "Quiet Lanterns"), titles);
    }

    @Test
    public void aFreeTrackChosenInAServedGenreGoesBackToTheEditor() throws Exception {
        updateGenres("chill");
        // The genre's first track comes with the app; the host's media framework knows it lasts 30 s.
        String track = AudioClipsManager.getViztunesDirectory() + "chill.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(track))),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        RecyclerView list = openGenre("chill");

        choose(list, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.music_controller_holder).getVisibility());
        assertFalse(storeMenuShown());
        picker.findViewById(R.id.action_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(track, shadowOf(picker).getResultIntent().getStringExtra("FLAVOUR_AUDIO_PATH"));
    }

    @Test
    public void aLockedTrackOfAServedGenreOpensTheStoreMenu() throws Exception {
        updateGenres("chill");
        // The store lists the genre's first track as music not yet bought.
        StoreProduct product = new Gson().fromJson("{mProductId:'test.track', mInternalIdentifier:1}", StoreProduct.class);
        GateKeepClass store = GateKeepClass.getInstance(app);
        store.createHashMapOfProducts(new ArrayList<>(Collections.singletonList(product)));
        store.createCatogoryList(new ArrayList<>(Collections.singletonList(
                new StoreCategory(AppUtils.MUSIC_GROUP, new ArrayList<>(Collections.singletonList(product))))));
        try {
            choose(openGenre("chill"), 0);
            assertTrue(storeMenuShown());
        } finally {
            // The catalogue lives in the app-wide GateKeepClass: the next test starts without it.
            store.createHashMapOfProducts(new ArrayList<StoreProduct>());
            store.createCatogoryList(new ArrayList<StoreCategory>());
        }
    }
}
