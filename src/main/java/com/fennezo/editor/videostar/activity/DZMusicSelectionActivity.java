package com.fennezo.editor.videostar.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.PlaybackController;
import com.fennezo.editor.videostar.coachmark.MusicSeekListener;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.fragments.DZMusicControllerFragment;
import com.fennezo.editor.videostar.fragments.DZMusicGallery;
import com.fennezo.editor.videostar.fragments.DZMusicListFragment;
import com.fennezo.editor.videostar.fragments.DZMusicViztunesGenreFragment;
import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar.store.PurchaseDialogCallback;
import com.fennezo.editor.videostar.store.menu.StoreMenuFragment;

import java.util.HashMap;

/**
 * The music picker of the editor (request 12, OWNER_ACTIVITY "edit") and the camera screen
 * ("record"). It hosts the track lists (DZMusicGallery, and a genre's list on top of it) and the
 * player of the chosen track (DZMusicControllerFragment). Done returns SEEK_VALUE (the music
 * volume, in from the same extra and set here when key_show_volume_controller is true),
 * FLAVOUR_AUDIO_PATH (the chosen track's file, or null for no music), track_start_position (ms)
 * and music_old (true when the choice is the one it opened with). Back returns nothing.
 */
public class DZMusicSelectionActivity extends AppCompatActivity implements DZMusicGallery.MusicSelectionCallback,
        PlaybackController, DZMusicControllerFragment.IMusicControlCallback, MusicSeekListener, PurchaseDialogCallback {

    private static final String TAG_GALLERY = "music_gallery";
    private static final String TAG_CONTROLLER = "music_controller";

    private DZMusicGallery mGallery;
    private DZMusicControllerFragment mController;
    /**
     * The genre list shown over the gallery, or null.
     */
    private DZMusicViztunesGenreFragment mGenreFragment;
    private final StoreMenuFragment mStoreMenuFragment = new StoreMenuFragment();
    private View mControllerHolder;

    private MediaItem mActiveTrack;
    private int mTrackStart;
    private int mVolume;
    private String mOpenedPath;
    private int mOpenedStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_selection);

        // The music it opens with: a file path, or a bundled track's resource id (-1 for none).
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        Object path = flavour == null ? null : flavour.get("FLAVOUR_AUDIO_PATH");
        if (path instanceof Integer && (Integer) path >= 0) {
            mOpenedPath = "android.resource://" + getPackageName() + "/" + path;
        } else if (path instanceof String) {
            mOpenedPath = (String) path;
        }
        Object start = flavour == null ? null : flavour.get("track_start_position");
        mOpenedStart = start instanceof Integer ? (Integer) start : 0;
        mTrackStart = mOpenedStart;
        mVolume = getIntent().getIntExtra("SEEK_VALUE", 50);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mGallery = (DZMusicGallery) fragmentManager.findFragmentByTag(TAG_GALLERY);
        mController = (DZMusicControllerFragment) fragmentManager.findFragmentByTag(TAG_CONTROLLER);
        if (mGallery == null) {
            mGallery = new DZMusicGallery();
            mController = new DZMusicControllerFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.music_gallery_holder, mGallery, TAG_GALLERY)
                    .add(R.id.music_controller_holder, mController, TAG_CONTROLLER)
                    .commit();
        }
        DZMusicListFragment.setCoachMarkMusicSelectionCallback(this);
        mControllerHolder = findViewById(R.id.music_controller_holder);
        mControllerHolder.setVisibility(View.GONE);

        SeekBar volume = (SeekBar) findViewById(R.id.music_volume);
        volume.setProgress(mVolume);
        // The camera screen records its own sound level, so only the editor asks for a volume.
        findViewById(R.id.music_volume_layout).setVisibility(
                getIntent().getBooleanExtra("key_show_volume_controller", false) ? View.VISIBLE : View.GONE);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVolume = progress;
                mController.adjustVoulme(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The chosen track plays against a sample of the video's sound while the user sets
                // the balance.
                mController.startVolumePreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mController.stopVolumePreview();
            }
        });

        findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicSelected();
            }
        });
        findViewById(R.id.music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.music_tab_viztunes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicSource(1);
            }
        });
        findViewById(R.id.music_tab_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicSource(0);
            }
        });

        // The lists are built once the device's music may be read.
        PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
    }

    /**
     * 1 lists the bundled tracks, 0 the device's songs.
     */
    final void showMusicSource(int source) {
        closeGenreList();
        mGallery.updateMusicSource(source);
    }

    private boolean closeGenreList() {
        if (mGenreFragment == null) {
            return false;
        }
        mGenreFragment = null;
        getSupportFragmentManager().popBackStackImmediate();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mGallery.updateAdapters();
        }
    }

    @Override
    public void onBackPressed() {
        if (!closeGenreList()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    // MusicSelectionCallback

    @Override
    public boolean isPlaying() {
        return mController != null && mController.isPlaying();
    }

    @Override
    public void onSelectingMusic(boolean isShow) {
        showController(isShow);
    }

    @Override
    public void onListUpdated(boolean hasAudio, String type) {
    }

    @Override
    public void openGenreFragment(String itemName) {
        mGenreFragment = new DZMusicViztunesGenreFragment();
        Bundle args = new Bundle();
        args.putString(DZMusicViztunesGenreFragment.GENRE_NAME_TAG, itemName);
        mGenreFragment.setArguments(args);
        mGenreFragment.setAudioSelectionCallback(this);
        mGenreFragment.setMusicSelectionCallback(this);
        mGenreFragment.setStoreMenuHandler(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.music_gallery_holder, mGenreFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The player shows while a track is chosen and the list is not scrolling.
     */
    @Override
    public void showController(boolean shown) {
        mControllerHolder.setVisibility(shown && mActiveTrack != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGalleryCreated() {
    }

    // PlaybackController

    @Override
    public void onAudioSelected(MediaItem selectedTrack) {
        mActiveTrack = selectedTrack;
        // A track restored from the opening choice carries its start point; the player reports
        // any later change.
        mTrackStart = selectedTrack.getStartPosition();
        mController.playAudio(selectedTrack);
        showController(true);
    }

    @Override
    public void onAudioDeselected() {
        mActiveTrack = null;
        mTrackStart = 0;
        mController.noMusicSelection();
        showController(false);
    }

    @Override
    public String getActivePath() {
        if (mActiveTrack != null) {
            return mActiveTrack.getOutputPath();
        }
        return mOpenedPath != null ? mOpenedPath : "";
    }

    @Override
    public void pausePlayer() {
        mController.pausePlayer();
    }

    @Override
    public void updateMusicControls() {
        mController.updateMusicControls();
    }

    // IMusicControlCallback

    @Override
    public void onSelectingPreviousTrack() {
        if (mGenreFragment != null) {
            mGenreFragment.setPreviousTrackAsActive();
        } else {
            mGallery.setPreviousTrackAsActive();
        }
    }

    @Override
    public void onSelectingNextTrack() {
        if (mGenreFragment != null) {
            mGenreFragment.setNextTrackAsActive();
        } else {
            mGallery.setNextTrackAsActive();
        }
    }

    @Override
    public void onSelectingNoMusic() {
        if (mGenreFragment != null) {
            mGenreFragment.disableActiveTrack();
            onAudioDeselected();
        } else {
            mGallery.setNoMusic(true);
        }
    }

    @Override
    public void onTogglePlayPause(boolean isPlaying) {
        if (mGenreFragment != null) {
            mGenreFragment.onTogglePlayPause(isPlaying);
        } else {
            mGallery.onTogglePlayPause(isPlaying);
        }
    }

    @Override
    public void startPositionOfTrack(int progress) {
        mTrackStart = progress;
    }

    @Override
    public boolean hasPreviousTrack() {
        return mGenreFragment != null ? mGenreFragment.hasPreviousTrack() : mGallery.hasPreviousTrack();
    }

    @Override
    public boolean hasNextTrack() {
        return mGenreFragment != null ? mGenreFragment.hasNextTrack() : mGallery.hasNextTrack();
    }

    // PurchaseDialogCallback: a locked track of a genre list offers its purchase in the store menu,
    // as the editor offers a locked theme.

    @Override
    public void showPurchaseDialog(String productName, int trackId) {
        if (!mStoreMenuFragment.isAdded()) {
            Bundle arguments = new Bundle();
            arguments.putInt("PURCHASE_ID", trackId);
            arguments.putString("CATEGORY_NAME", productName);
            arguments.putString("CATEGORY_TYPE", "music");
            mStoreMenuFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.music_store_holder, mStoreMenuFragment).commit();
        }
    }

    @Override
    public void hidePurchaseDialog() {
        if (mStoreMenuFragment.isAdded()) {
            mStoreMenuFragment.dismiss();
        }
    }

    // MusicSeekListener (the music coach marks)

    @Override
    public void updateSeekBar() {
        mController.setSeekBarForOnboarding();
    }

    /**
     * Done: hands the choice back to the screen that opened the picker.
     */
    @Override
    public void onMusicSelected() {
        String path = mActiveTrack == null ? null : mActiveTrack.getOutputPath();
        Intent data = new Intent();
        data.putExtra("SEEK_VALUE", mVolume);
        data.putExtra("FLAVOUR_AUDIO_PATH", path);
        data.putExtra("track_start_position", path == null ? 0 : mTrackStart);
        data.putExtra("music_old", TextUtils.equals(path, mOpenedPath) && mTrackStart == mOpenedStart);
        setResult(RESULT_OK, data);
        finish();
    }
}
