/*
 * A Fragment that shows a vertical RecyclerView of music tracks from one of two adapters: device
 * songs loaded through MusicLibrary, or catalog tracks from EffectCatalog. mAbstractAdapter points
 * at whichever adapter is attached, and most PlaybackController calls go either to it or to the
 * player controller set through setAudioSelectionCallback. When coach marks are eligible, the
 * catalog adapter is forced and an onboarding overlay is anchored on row 2. Selecting a track then
 * schedules a second overlay on the activity's done action. The host must set the audio,
 * music-selection and genre callbacks before the view is created, because the scroll listener,
 * updateAdapters and updateActiveAdapter use them without null checks.
 */
package com.fennezo.editor.videostar.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.AudioTrackAdapter;
import com.fennezo.editor.videostar.adapters.MusicAdapter;
import com.fennezo.editor.videostar.adapters.MusicListAdapter;
import com.fennezo.editor.videostar.adapters.PlaybackController;
import com.fennezo.editor.videostar.adapters.TrackViewHolder;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.audio.MusicLibrary;
import com.fennezo.editor.videostar.coachmark.ArrowStyle;
import com.fennezo.editor.videostar.coachmark.CoachMarkEligibility;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkSkipListener;
import com.fennezo.editor.videostar.coachmark.CoachMarkView;
import com.fennezo.editor.videostar.coachmark.MusicSeekListener;
import com.fennezo.editor.videostar.coachmark.OverlayAlignment;
import com.fennezo.editor.videostar.coachmark.VerticalPosition;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.ArrayList;

public class DZMusicListFragment extends Fragment implements PlaybackController, CoachMarkSkipListener,
        DZMusicAbstractList {

    /**
     * Tag for every Log.i call in this class.
     */
    final static String TAG = DZMusicListFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Built lazily from the device song list and reused on every later switch back to the library.
     */
    private MusicAdapter mLibraryAdapter;
    private MusicListAdapter mViztunesAdapter;
    /**
     * The adapter currently attached to mMusicList. It is null until setLibraryAdapter or
     * setViztuneAdapter runs, and most list methods below dereference it directly.
     */
    AudioTrackAdapter mAbstractAdapter;
    private Menu mMusicMenu;
    private MenuItem mDoneItem = null;
    RecyclerView mMusicList;
    private Filter.FilterListener mFilterListener;

    private Menu activityMenu;
    private DZMusicListCallback mListCallback;
    /**
     * Player controller that receives the forwarded playback calls; set it before any of them run.
     */
    PlaybackController mAudioSelectionCallback;
    /**
     * Label reported to analytics when the tutorial is skipped from this screen.
     */
    private String exitPoint = "Music";

    private SharedPreferences sharedPreferences;

    /**
     * Non-null only from the moment setCoachMark's delayed task builds the overlay until
     * skipCoachMarkOverlay clears it. onAudioSelected schedules the second coach mark only while
     * it is set.
     */
    CoachMarkView coachMarkOverlay;
    FrameLayout mParentLayout;
    FrameLayout coachMarkOverlayLayout;

    /**
     * Read by the scroll listener and by updateAdapters without a null check.
     */
    DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    /**
     * Static, so the host can register it through setCoachMarkMusicSelectionCallback before any
     * instance exists; every instance shares it.
     */
    static MusicSeekListener coachMarkMusicSelectionCallback;

    /**
     * Holds the delayed second-coach-mark post; the task nulls it once it has run.
     */
    Handler handler;

    private Runnable runnable;

    View imageView;

    private void getViztunesViewAtIndex(int index) {
        View tempView = mMusicList.getChildAt(index);
    }

    /**
     * Callback interface for handling Viztunes selections
     */
    public interface DZMusicListCallback {
        /**
         * When coach marks are off, this picks the adapter to show. When they are on, it decides
         * only whether setCoachMark is called.
         */
        boolean isViztunesSelected();

        /**
         * Handed to the catalog adapter through setCallback.
         */
        void openGenreList(String genreTitle);
    }

    /**
     * Makes a tap anywhere on the row at layout position 2 (the coach mark anchor) fire the card's
     * own click handler, but only while the catalog adapter is attached. setCoachMark calls it
     * right after confirming that position has a holder; any other caller needs a bound row there,
     * because holder is dereferenced.
     */
    final void setCoachMarkClickListener() {

        // Check whether mAbstractAdapter is correctly set to the Viztunes adapter
        if (mAbstractAdapter instanceof MusicListAdapter) {
            final TrackViewHolder holder = (TrackViewHolder) mMusicList.findViewHolderForLayoutPosition(2);
            Log.i(TAG, "Listener: " + holder);
            Log.i(TAG, "Listener: " + holder.titleView.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick: " + String.valueOf(holder));
                    holder.cardView.callOnClick();
                }
            });
        }
        else {
            Log.i(TAG, "setCoachMarkClickListener: Warning!");
        }
    }

    /**
     * Set selected listener object which handles Viztunes clicks
     *
     * @param callback SelectionCallback
     */
    public void setGenreCallback(DZMusicListCallback callback) {
        mListCallback = callback;
        // If the adapters already exist, the active adapter is re-chosen now; otherwise
        // updateAdapters applies the callback when it builds them.
        if (mViztunesAdapter != null) {
            updateActiveAdapter();
            mViztunesAdapter.setCallback(mListCallback);
        }
    }

    public static void setCoachMarkMusicSelectionCallback(MusicSeekListener callback) {
        coachMarkMusicSelectionCallback = callback;
    }
    private void setupViews(View mView) {

        mMusicList = (RecyclerView) mView.findViewById(R.id.music_list);
        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMusicList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The same bottom gap, read once from a dimension resource, is added under every item,
            // the last one included.
            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpaceHeight;
            }
        });

        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollAmount = 0;
            private final int SCROLL_THRESHOLD = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the playback controller while the list is dragged or settling and shows it
                // again once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    mMusicSelectionCallback.showController(true);
                else if(newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                    mMusicSelectionCallback.showController(false);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

    }

    private void updateActiveAdapter() {
        // With coach marks eligible, the catalog adapter is attached whatever tab is selected; the
        // overlay is set up only if the catalog is the selected tab. Both branches need
        // mListCallback to be non-null.
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            setViztuneAdapter();
            if (mListCallback.isViztunesSelected()) {
                setCoachMark();
            }
        } else {
            if (mListCallback.isViztunesSelected()) {
                setViztuneAdapter();
            } else {
                setLibraryAdapter();
            }

            mAbstractAdapter.syncWithPlayer();
        }
    }

    public void applyFilter(String filterString) {
        // Filtering runs through the adapter's android.widget.Filter, which works asynchronously
        // and reports completion to mFilterListener.
        mAbstractAdapter.getFilter().filter(filterString, mFilterListener);
    }

    @Override
    public void disableActiveTrack() {
        // Null-checked so it can be called before any adapter has been attached.
        if (mAbstractAdapter != null) mAbstractAdapter.clearSelection();
    }

    public void endSearch() {
        // Reverses startSearch by putting back the placeholder entry it removed.
        mAbstractAdapter.addPlaceholder();
    }

    /**
     * This and the other overrides that only delegate pass the call to either the player
     * controller or the active adapter.
     */
    @Override
    public String getActivePath() {
        return mAudioSelectionCallback.getActivePath();
    }

    @Override
    public MediaItem getActiveTrack() {
        return mAbstractAdapter.getSelectedTrack();
    }

    @Override
    public String getActiveTrackPath() {
        return mAbstractAdapter.getSelectedPath();
    }

    public boolean hasMusic() {
        // Returns false while no adapter has been chosen yet.
        return mAbstractAdapter != null && mAbstractAdapter.hasMusic();
    }

    @Override
    public boolean hasNextTrack() {
        return mAbstractAdapter.hasNext();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAbstractAdapter.hasPrevious();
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
    public void onAudioSelected(MediaItem track) {
        mAudioSelectionCallback.onAudioSelected(track);

        // A second coach mark is scheduled only while the first overlay is showing. For example,
        // selections at 0 s and at 2 s leave a single post, which fires at 5.5 s.
        if (coachMarkOverlay != null) {
            // Every selection cancels the pending post and replaces the handler and runnable, so
            // onPause and skipCoachMarkOverlay cancel the only post left.
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {
                    // The done action lives in the activity's toolbar, so the lookup goes through
                    // getActivity() and not through this fragment's view.
                    imageView = getActivity().findViewById(R.id.action_done);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(coachMarkMusicSelectionCallback != null){
                                coachMarkMusicSelectionCallback.onMusicSelected();
                            }
                        }
                    });

                    coachMarkOverlay.show(500, imageView, true, getResources().getString(R.string.onboarding_music_select),
                            ArrowStyle.BOTTOM_LEFT, 1.5f, OverlayAlignment.SCREEN_RIGHT_ALIGNED, true);

                    // Cleared after running so onPause does not show the overlay a second time.
                    handler = null;
                }
            };

            handler.postDelayed(runnable, 3500);

            // Refreshes the coach-mark seek bar through the shared static listener after a
            // selection.
            if (coachMarkMusicSelectionCallback != activityMenu) {
                coachMarkMusicSelectionCallback.updateSeekBar();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_list, container, false);
        // Loaded here because updateActiveAdapter and setCoachMark check eligibility through these
        // preferences.
        sharedPreferences = AppUtils.getPreferences(getActivity().getApplicationContext());
        if (CoachMarkEligibility.shouldShowCoachMarks(sharedPreferences)) {
            coachMarkOverlayLayout = (FrameLayout) getActivity().findViewById(R.id.coachMArkOverlay);
            // The activity's overlay layer is made visible and clickable so it swallows touches
            // until setCoachMark's delayed task makes it non-clickable again.
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }
        setupViews(mView);
        // Without read-storage permission no adapter is built here, and the list stays empty until
        // updateAdapters is called later.
        if (PermissionUtils.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            updateAdapters();
        }

        return mView;
    }

    @Override
    public void onPause() {
        // If the second coach mark is still waiting, its post is cancelled and the overlay is
        // shown at once on the done action, so it is not lost when the fragment pauses.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);

            imageView = getActivity().findViewById(R.id.action_done);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(coachMarkMusicSelectionCallback != null){
                        coachMarkMusicSelectionCallback.onMusicSelected();
                    }
                }
            });

            coachMarkOverlay.show(500, imageView, true, getResources().getString(R.string.onboarding_music_select),
                    ArrowStyle.BOTTOM_LEFT, 1.5f, OverlayAlignment.SCREEN_RIGHT_ALIGNED);
        }

        super.onPause();
    }

    @Override
    public void onTogglePlayPause(final boolean requestToPlay) {
        // Posted to the list's message queue so the selected row is refreshed after the current
        // layout or event pass, not inline from the player's callback.
        mMusicList.post(new Runnable() {
            @Override
            public void run() {
                mAbstractAdapter.refreshSelected();
            }
        });
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    @Override
    public void requestLayout() {
        mMusicList.requestLayout();
        // Forces a full rebind as well as a new layout pass.
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollList(int position) {
        if (mMusicList != null) {
            mMusicList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void scrollToActivePosition() {
        int selection = mAbstractAdapter.getSelectedIndex();
        // An index of 0 or below causes no scroll, so the list does not move for the first item or
        // when nothing is selected.
        if (selection > 0) mMusicList.scrollToPosition(selection);
    }

    @Override
    public void setAudioSelectionCallback(PlaybackController callback) {
        mAudioSelectionCallback = callback;
    }

    public void setCoachMark() {
        SharedPreferences sharedPref = AppUtils.getPreferences(getActivity().getApplicationContext());
        // The overlay is built only while this stored flag is false; it defaults to false when the
        // key is missing.
        final boolean showCoachMarkOverlay = sharedPref.getBoolean(CoachMarkKeys.coachMarkOverlayIdentifier, false);
        if (!showCoachMarkOverlay) {
            // The 700 ms delay gives the list time to lay out rows, so that position 2 can have a
            // view holder.
            mMusicList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder anchor = mMusicList.findViewHolderForLayoutPosition(2);
                    if (anchor == null) {
                        // With no row at position 2 yet, the touch-blocking layer is released and
                        // no overlay is shown.
                        coachMarkOverlayLayout.setClickable(false);
                        return;
                    }
                    coachMarkOverlay = new
                            CoachMarkView(getContext(),
                            anchor.itemView, false, getString(R.string.onboarding_music_audio_select),
                            VerticalPosition.BOTTOM, 1.f,
                            ArrowStyle.BOTTOM_TEXT_LEFT);

                    // Lets the overlay's skip action call back into skipCoachMarkOverlay.
                    coachMarkOverlay.setiCoachMarkOverlayInterface(DZMusicListFragment.this);
                    if (mAudioSelectionCallback != null) {
                    }
                    setCoachMarkClickListener();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Elevation exists from Lollipop onward and lifts the overlay above
                        // elevated siblings in the base layout.
                        coachMarkOverlay.setElevation(30);
                    }
                    mParentLayout = (FrameLayout) getActivity().findViewById(R.id.baselayout);
                    mParentLayout.addView(coachMarkOverlay);
                    // The overlay now handles input, so the blocking layer stops intercepting
                    // touches.
                    coachMarkOverlayLayout.setClickable(false);
                }
            }, 700);
        }
    }

    public void setFilterListener(Filter.FilterListener listener) {
        mFilterListener = listener;
    }

    public void setLibraryAdapter() {
        // Songs are loaded once; later switches reuse the same adapter and its selection.
        if (mLibraryAdapter == null) {
            MusicLibrary library = new MusicLibrary();
            mLibraryAdapter = new MusicAdapter(getContext(), library.loadSongs(getContext()), this);
        }
        mAbstractAdapter = mLibraryAdapter;
        // Synced with the player before it is attached, so the first bind already shows the
        // current track.
        mAbstractAdapter.syncWithPlayer();
        mMusicList.setAdapter(mAbstractAdapter);
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback) {
        mMusicSelectionCallback = callback;
    }

    @Override
    public void setNextTrackAsActive() {
        mAbstractAdapter.selectNext();
        // Scrolls smoothly to the newly selected row after the selection moves forward.
        scrollList(mAbstractAdapter.getSelectedPosition());
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAbstractAdapter.selectPrevious();
        scrollList(mAbstractAdapter.getSelectedPosition());
    }

    public void setViztuneAdapter() {
        // The catalog tracks are read once and kept in the same adapter for later switches.
        if (mViztunesAdapter == null) {
            ArrayList<MediaItem> tracks = EffectCatalog.getLocalTracks(getContext());
            mViztunesAdapter = new MusicListAdapter(this.getContext(), tracks, this);
        }
        mAbstractAdapter = mViztunesAdapter;
        mAbstractAdapter.syncWithPlayer();
        mMusicList.setAdapter(mAbstractAdapter);
    }

    @Override
    public void skipCoachMarkOverlay() {
        // mParentLayout is set only inside setCoachMark's delayed task, so this expects the
        // overlay to have been added.
        AnalyticsManager.getInstance(getActivity()).trackTutorialSkip(exitPoint);
        mParentLayout.removeView(coachMarkOverlay);
        // Cancels any pending second coach mark and clears it, so neither onPause nor a running
        // post can show it later.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        // Once this is null, onAudioSelected stops scheduling the second coach mark.
        coachMarkOverlay = null;
    }

    public void startSearch() {
        // Removes the placeholder entry while a search is active; endSearch puts it back.
        mAbstractAdapter.removePlaceholder();
    }

    @Override
    public void update() {
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateActiveMusic() {
        // Sends the selected track to the player again and pauses at once, so it is loaded but not
        // playing. Nothing happens when no item is selected.
        MediaItem selected = mAbstractAdapter.getSelectedItem();
        if (selected != null) {
            mAudioSelectionCallback.onAudioSelected(selected);
            mAudioSelectionCallback.pausePlayer();
        }
    }

    public void updateAdapters() {
        // Initialize library if needed
        if (mLibraryAdapter == null) {
            MusicLibrary library = new MusicLibrary();
            mLibraryAdapter = new MusicAdapter(getContext(), library.loadSongs(getContext()), this);
        }

        // Initialize catalog if needed
        if (mViztunesAdapter == null) {
            ArrayList<MediaItem> tracks = EffectCatalog.getLocalTracks(getContext());
            mViztunesAdapter = new MusicListAdapter(this.getContext(), tracks, this);
        }

        // Pass the genre callback and pick the active adapter if available
        if (mListCallback != null) {
            mViztunesAdapter.setCallback(mListCallback);
            updateActiveAdapter();
        }
        // Restores the player and the scroll position only once an adapter has been attached.
        if (mAbstractAdapter != null) {
            updateActiveMusic();
            scrollToActivePosition();
        }
        // Always notifies the gallery, even when no adapter could be attached.
        mMusicSelectionCallback.onGalleryCreated();
    }

    @Override
    public void updateMusicControls() {
        // Forwarded to the player controller, which owns the playback controls.
        mAudioSelectionCallback.updateMusicControls();
    }
}
