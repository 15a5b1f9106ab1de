/*
 * Lists the tracks of one genre, named by the fragment arguments, in a vertical RecyclerView
 * backed by a DownloadListAdapter. onCreateView builds a MediaItem for each entry of the genre's
 * JSON, read from preferences or from bundled assets, and registers the list with EffectCatalog
 * under the genre name. Playback requests are forwarded to the PlaybackController given through
 * setAudioSelectionCallback, and selection queries go to the adapter. All three setters must run
 * before onCreateView, because it hands their objects to the adapter and list callbacks.
 * onDestroyView nulls the adapter, so the null-checked methods then do nothing.
 */
package com.fennezo.editor.videostar.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.DownloadListAdapter;
import com.fennezo.editor.videostar.adapters.PlaybackController;
import com.fennezo.editor.videostar.download.CloudConfig;
import com.fennezo.editor.videostar.download.DownloadRequestFactory;
import com.fennezo.editor.videostar.effects.AppPreferences;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar.store.PurchaseDialogCallback;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DZMusicViztunesGenreFragment
        extends Fragment implements PlaybackController, DZMusicAbstractList {

    public static final String GENRE_NAME_TAG = "GENRE_NAME_TAG";

    private static final String TAG = DZMusicViztunesGenreFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private PlaybackController mAudioSelectionCallback;
    DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;

    private RecyclerView mMusicList;
    DownloadListAdapter mAdapter;

    private PurchaseDialogCallback mStoreMenuHandler;

    /**
     * Cuts at the last dot, but only when a dot appears after the first character: "song.mp3"
     * gives "song", "a.b.c" gives "a.b", and ".hidden" stays whole because indexOf returns 0.
     */
    private String getName(String fileName) {
        if (fileName.indexOf(".") > 0) {
            return fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            return fileName;
        }
    }

    /**
     * Does nothing before the view is created or after it is destroyed, since mAdapter is null
     * then.
     */
    @Override
    public void disableActiveTrack() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
    }

    @Override
    public String getActivePath() {
        // Unlike the track queries below, which the adapter answers, this is answered by the
        // playback controller.
        return mAudioSelectionCallback.getActivePath();
    }

    @Override
    public MediaItem getActiveTrack() {
        return mAdapter == null ? null : mAdapter.getSelectedTrack();
    }

    @Override
    public String getActiveTrackPath() {
        return mAdapter == null ? null : mAdapter.getSelectedPath();
    }

    @Override
    public boolean hasNextTrack() {
        return mAdapter == null ? false : mAdapter.hasNext();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAdapter == null ? false : mAdapter.hasPrevious();
    }

    @Override
    public boolean isPlaying() {
        return mAudioSelectionCallback.isPlaying();
    }

    @Override
    public void onAudioDeselected() {
        mAudioSelectionCallback.onAudioDeselected();
    }

    @Override
    public void onAudioSelected(MediaItem audioClip) {
        // Logs every selection at error level even though VERBOSE is false, then forwards it
        // unchanged.
        Log.e(TAG, "onAudioSelected: " + audioClip);
        mAudioSelectionCallback.onAudioSelected(audioClip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        CloudConfig.initialize(getContext());
        // The genre name serves as the preference key, the basis of the asset file name, each
        // item's source and the EffectCatalog key.
        String genreName = getArguments().getString(GENRE_NAME_TAG);
        final ArrayList<MediaItem> tracks = new ArrayList<>();

        try {
            AppPreferences appPreferences = AppPreferences.getInstance(getContext());
            // Use the cached genre JSON, otherwise read it from the bundled assets and cache it
            String preloadedJson = appPreferences.getPreference(genreName);
            if (preloadedJson == null) {
                // The asset path is PRE_LOADED_JSON_DIR, a separator, then the genre name turned
                // into a JSON file name by AppUtils.
                StringBuilder jsonPath = new StringBuilder(AppUtils.PRE_LOADED_JSON_DIR).append(File.separator).append(AppUtils.toJsonFileName(genreName));
                preloadedJson = AppUtils.readAssetText(getContext(), jsonPath.toString());
                // Stores whatever text was read, so later views of this genre skip the asset read.
                appPreferences.setPreference(genreName, preloadedJson);
            }
            // A genre neither cached nor bundled has no text, and like unparsable text lists nothing.
            JSONObject genreTracks = new JSONObject(preloadedJson);
            // Expects an object holding a "track_list" array; each entry needs track_title,
            // duration and track_id, or a JSONException stops the loop.
            JSONArray trackList = genreTracks.getJSONArray("track_list");
            JSONObject track;
            String title, duration;
            int trackPosition;
            String[] dtParts;
            for (int i = 0; i < trackList.length(); i++) {
                track = trackList.getJSONObject(i);
                title = track.getString("track_title");
                duration = track.getString("duration");
                trackPosition = track.getInt("track_id");
                MediaItem mediaItem = new MediaItem();
                mediaItem.setTitle(title);
                // duration is "minutes:seconds", stored in milliseconds
                dtParts = duration.split(":");
                // For "3:25" this is (3 * 60 + 25) * 1000 = 205000 ms; the product is computed as
                // an int before the cast to long.
                mediaItem.setDuration((long) ((Integer.parseInt(dtParts[0]) * 60 + Integer.parseInt(dtParts[1])) * 1000));
                mediaItem.setPosition(trackPosition);
                mediaItem.setSource(genreName);
                mediaItem.setArtistName("");
                // Preloaded tracks point at a local file in the viztunes directory, either the
                // named file or the genre's clip path. Other tracks keep the bucket in the label
                // and the object key in the description, and DownloadRequestFactory derives their
                // output path from the item.
                if (track.has("preloaded") && track.getBoolean("preloaded")) {
                    if (track.has("track_file_name")) {
                        mediaItem.setOutputPath(AudioClipsManager.getViztunesDirectory() + track.getString("track_file_name"));
                    } else {
                        mediaItem.setOutputPath(AudioClipsManager.getViztunesClipPath(genreName));
                    }
                } else {
                    String bucket = track.getString("bucket");
                    String objectKey = track.getString("object_key");
                    mediaItem.setLabel(bucket);
                    mediaItem.setDescription(objectKey);
                    mediaItem.setOutputPath(DownloadRequestFactory.buildFilePath(mediaItem));
                }
                mediaItem.setEnabled(true);
                tracks.add(mediaItem);
            }
            // Reached only when every entry parsed; after a caught failure the catalog is not
            // updated, but the items added before it are still shown.
            EffectCatalog.putTracks(genreName, tracks);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        mMusicList = (RecyclerView) view.findViewById(R.id.music_list);

        ((SimpleItemAnimator) mMusicList.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter keeps the store handler and playback controller given here, so setting
        // either field later does not reach it.
        mAdapter = new DownloadListAdapter(
                getContext(),
                mStoreMenuHandler,
                tracks,
                mAudioSelectionCallback);

        mMusicList.setAdapter(mAdapter);

        mAdapter.syncWithPlayer();

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(),
                        LinearLayoutManager.VERTICAL,
                        false);
        mMusicList.setLayoutManager(linearLayoutManager);

        // Adds music_item_padding pixels below every row; the dimension is read once, when the
        // decoration is built.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpaceHeight;
            }
        };

        mMusicList.addItemDecoration(itemDecoration);

        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0, 1 and 2 are RecyclerView's idle, dragging and settling states: the controller
                // is hidden while the list moves and shown again when it stops.
                if (newState == 0) {
                    mMusicSelectionCallback.showController(true);
                } else if (newState == 1 || newState == 2) {
                    mMusicSelectionCallback.showController(false);
                }
            }
        });

        // Runs after the layout manager is attached, so the jump can land on the selected row
        // before the gallery is told the list exists.
        scrollToActivePosition();
        mMusicSelectionCallback.onGalleryCreated();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the adapter turns the null-checked methods into no-ops until the view is created
        // again.
        if (mAdapter != null) {
            mAdapter.releaseResources();
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onTogglePlayPause(boolean play) {
        if (mMusicList != null) {
            // Posting defers the refresh until after the current call returns. The adapter is
            // checked again inside, because the view may be destroyed before the runnable runs.
            mMusicList.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.refreshSelected();
                    }
                }
            });
        }
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    @Override
    public void requestLayout() {
    }

    @Override
    public void scrollList(int position) {
        if (mMusicList != null) {
            mMusicList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void scrollToActivePosition() {
        if (mMusicList != null) {
            int pos = mAdapter.getSelectedIndex();
            // Indexes below 1 leave the list as it is; index 0 is already at the top of a freshly
            // built list.
            if (pos > 0) {
                mMusicList.scrollToPosition(pos);
            }
        }
    }

    @Override
    public void setAudioSelectionCallback(PlaybackController callback) {
        mAudioSelectionCallback = callback;
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback) {
        mMusicSelectionCallback = callback;
    }

    @Override
    public void setNextTrackAsActive() {
        // Moves the adapter's selection and then smoothly scrolls to the new position; it needs
        // the view to be created.
        mAdapter.selectNext();
        scrollList(mAdapter.getSelectedPosition());
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAdapter.selectPrevious();
        scrollList(mAdapter.getSelectedPosition());
    }

    /**
     * Must be called before onCreateView, because the handler is passed to the adapter only when
     * the adapter is constructed.
     */
    public void setStoreMenuHandler(PurchaseDialogCallback storeMenuHandler) {
        mStoreMenuHandler = storeMenuHandler;
    }

    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateActiveMusic() {
        // Sends the selected item to the playback controller and pauses at once, so the track is
        // loaded without starting to play.
        MediaItem m = mAdapter.getSelectedItem();
        if (m != null) {
            Log.e(TAG, "updateActiveMusic: " + m);
            mAudioSelectionCallback.onAudioSelected(m);
            mAudioSelectionCallback.pausePlayer();
        }
    }

    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();
    }
}
