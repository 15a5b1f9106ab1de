/*
 * Hosts one music list child fragment for audio selection and relays selection, playback and
 * search events between the hosting activity and that list. onAttach casts the activity to both
 * callback interfaces and hands them to the list, and onCreateView inflates the layout, builds a
 * filter listener and commits the list through openListFragment. After that commit mMusicList and
 * mListFragment refer to the same object, and most public methods forward to it. Two placeholder
 * views are toggled from whether the list has music or a search found nothing, and every toggle
 * hides at least one of them. Calls that use mMusicList without a null check depend on
 * openListFragment having run.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.PlaybackController;
import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar.store.PurchaseDialogCallback;

import java.util.HashMap;

/**
 * Wrapper to show ViztunesList for audio selection.
 */
public class DZMusicGallery extends Fragment implements
        PlaybackController, DZMusicListFragment.DZMusicListCallback {

    private static final String TAG = DZMusicGallery.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private PlaybackController mSelectionCallback;
    private MusicSelectionCallback mMusicSelectionCallback;
    /**
     * Source selector: 1 picks the Viztune adapter in updateMusicSource and makes
     * isViztunesSelected true, and any other value picks the library adapter.
     */
    private int mMusicSourceType = 1;
    /**
     * Created once and reused, so each openListFragment replaces the same instance into the holder
     * and its callbacks stay set.
     */
    private DZMusicListFragment mListFragment = new DZMusicListFragment();
    /**
     * Null until openListFragment runs, which is why the getters guarded on it return null or
     * false before then.
     */
    private DZMusicAbstractList mMusicList = null;
    /**
     * Used only below Lollipop, so that the first commit shows no custom animation and later
     * commits do.
     */
    private boolean mFirstTimeAnimation = true;
    private Filter.FilterListener mFilterListener;

    // Animation elements
    int duration = 300;
    boolean overlap = false;
    View mNoMusicPlaceholder;
    View mSearchMusicPlaceholder;


    /**
     * Read by the filter listener: an empty filter result shows the search placeholder only while
     * this is true.
     */
    boolean mSearchOpened = false;

    private void directScrollToPos(int position) {
        // Passes position + 1, so a position of 0 scrolls the list to 1.
        mMusicList.scrollList(position + 1);
    }

    private void openGenreFragment(String genreName) {
        if(mMusicSelectionCallback != null )
        {
            mMusicSelectionCallback.openGenreFragment(genreName);
        }
    }

    private void openGenreFragmentWithDeselect(String genreName) {
        // setNoMusic(false) clears the list's active track and reports deselection again without
        // scrolling, so no track stays active when the genre opens.
        mSelectionCallback.onAudioDeselected();
        setNoMusic(false);
        openGenreFragment(genreName);
    }

    private void scrollList(int position) {
        mMusicList.scrollList(position);
    }

    public void applyFilter(String key) {
        mListFragment.applyFilter(key);
    }

    public void clearSearch() {
        mNoMusicPlaceholder.setVisibility(View.GONE);
        mSearchMusicPlaceholder.setVisibility(View.GONE);
    }

    public void disableActiveTrack() {
        if (mMusicList != null) {
            mMusicList.disableActiveTrack();
        }
    }

    @Override
    public String getActivePath() {
        return mSelectionCallback.getActivePath();
    }

    public MediaItem getActiveTrack() {
        return (mMusicList == null) ? null : mMusicList.getActiveTrack();
    }

    public String getActiveTrackPath() {
        return (mMusicList == null) ? null : mMusicList.getActiveTrackPath();
    }

    public int getMusicSourceType() {
        return mMusicSourceType;
    }

    public boolean hasMusic() {
        return mListFragment.hasMusic();
    }

    public boolean hasNextTrack() {
        return (mMusicList == null) ? false : mMusicList.hasNextTrack();
    }

    public boolean hasPreviousTrack() {
        return (mMusicList == null) ? false : mMusicList.hasPreviousTrack();
    }

    @Override
    public boolean isPlaying() {
        // Returns false when no host is attached, so callers need no null check.
        return mMusicSelectionCallback != null && mMusicSelectionCallback.isPlaying();
    }

    public boolean isShowingGenreList() {
        return mMusicList instanceof DZMusicViztunesGenreFragment;
    }

    @Override
    public boolean isViztunesSelected() {
        return mMusicSourceType == 1;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement both MusicSelectionCallback and PlaybackController, or
        // these casts throw ClassCastException.
        mMusicSelectionCallback = (MusicSelectionCallback) activity;
        mListFragment.setMusicSelectionCallback(mMusicSelectionCallback);
        // Registers this fragment as the genre callback, so openGenreList from the list reaches
        // openGenreFragmentWithDeselect.
        mListFragment.setGenreCallback(this);
        mSelectionCallback = (PlaybackController) activity;
    }

    @Override
    public void onAudioDeselected() {
        // Notifies the playback controller first, then tells the host to switch out of its
        // music-selecting state.
        mSelectionCallback.onAudioDeselected();
        mMusicSelectionCallback.onSelectingMusic(false);
    }

    @Override
    public void onAudioSelected(MediaItem mediaItem) {
        // Forwards the chosen item before telling the host to show its music-selecting state.
        mSelectionCallback.onAudioSelected(mediaItem);
        mMusicSelectionCallback.onSelectingMusic(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dz_phone_music_fragment,
                container, false);
        mNoMusicPlaceholder = root.findViewById(R.id.music_placeholder);
        mSearchMusicPlaceholder = root.findViewById(R.id.search_music_placeholder);
        // An empty result with search open shows only the search placeholder, and an empty result
        // outside search leaves both placeholders as they are. Any count above 0 hides both.
        mFilterListener = new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if(count==0)
                {
                    if(mSearchOpened) {
                        mNoMusicPlaceholder.setVisibility(View.GONE);
                        mSearchMusicPlaceholder.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    mNoMusicPlaceholder.setVisibility(View.GONE);
                    mSearchMusicPlaceholder.setVisibility(View.GONE);
                }
            }
        };
        // The list is committed here, so mMusicList is set by the time the view is returned.
        openListFragment();

        return root;
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference taken in onAttach, and the forwarding methods that use it
        // need a non-null value.
        mSelectionCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onTogglePlayPause(boolean play) {
        if (mMusicList != null) {
            mMusicList.onTogglePlayPause(play);
        }
    }

    @Override
    public void openGenreList(String genreName) {
        openGenreFragmentWithDeselect(genreName);
    }

    public void openListFragment() {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        // On Lollipop and later the fragment gets framework Slide transitions, while older
        // versions set XML animations on the transaction instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Slide slideTransition = new android.transition.Slide(Gravity.LEFT);
            slideTransition.setDuration(duration);
            mListFragment.setEnterTransition(slideTransition);

            Slide enterTransition = new android.transition.Slide(Gravity.LEFT);
            enterTransition.setDuration(duration);
            mListFragment.setExitTransition(enterTransition);

            mListFragment.setAllowEnterTransitionOverlap(overlap);
            mListFragment.setAllowReturnTransitionOverlap(overlap);
        } else {
            if (!mFirstTimeAnimation) {
                transaction
                        .setCustomAnimations(R.anim.fragment_left_enter,
                                R.anim.fragment_left_exit);
            }
            mFirstTimeAnimation = false;
        }
        // replace removes whatever fragment the holder had, so only one list is shown.
        transaction.replace(R.id.music_fragment_holder, mListFragment)
                .commit();
        mMusicList = mListFragment;
        mListFragment.setAudioSelectionCallback(this);
        mListFragment.setFilterListener(mFilterListener);
        if(mMusicSelectionCallback != null) {
            // Tells the host the list was reset, reporting no audio and a null type.
            mMusicSelectionCallback.onListUpdated(false, null);
        }

    }

    @Override
    public void pausePlayer() {
        mSelectionCallback.pausePlayer();
    }

    public void requestLayout() {
        if (mMusicList != null) {
            mMusicList.requestLayout();
        }
    }

    public void searchClosed(){
        mSearchOpened = false;
        mListFragment.endSearch();
        mNoMusicPlaceholder.setVisibility(View.GONE);
        mSearchMusicPlaceholder.setVisibility(View.GONE);
    }

    public void searchOpened(){
        mSearchOpened = true;
        mListFragment.startSearch();
    }

    public void setNextTrackAsActive() {
        mMusicList.setNextTrackAsActive();
    }

    public void setNoMusic(boolean isScroll) {
        // Clears the active track and reports deselection, and with isScroll true it also scrolls
        // to position 0.
        mMusicList.disableActiveTrack();
        onAudioDeselected();
        if (isScroll) {
            scrollList(0);
        }
    }

    public void setPreviousTrackAsActive() {
        mMusicList.setPreviousTrackAsActive();
    }

    public void setStoreMenuHandler(PurchaseDialogCallback storeMenuHandler) {
        // Intentionally does nothing.
    }

    public void updateAdapters() {
        mListFragment.updateAdapters();
        // Shows the no-music placeholder only when the refreshed list is empty, and hides the
        // search placeholder in either case.
        if(!hasMusic())
        {
            mNoMusicPlaceholder.setVisibility(View.VISIBLE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        }
        else
        {
            mNoMusicPlaceholder.setVisibility(View.GONE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateMusicControls() {
        mSelectionCallback.updateMusicControls();
    }

    public void updateMusicSource(int track) {
        mMusicSourceType = track;
        // When the fragment is not added, only the stored type changes and no adapter is swapped.
        if (isAdded()) {
            if (mMusicSourceType == 1) {
                mListFragment.setViztuneAdapter();
            } else {

                mListFragment.setLibraryAdapter();
            }
            // A FLAVOUR_AUDIO_PATH value of Integer -1 clears the selection and scrolls to the
            // top. A non-Integer value or any other number leaves the selection alone.
            HashMap<String, Object> flavourDict = DZDazzleApplication.getmActiveFlavourInfo();
            if(flavourDict.get("FLAVOUR_AUDIO_PATH") instanceof Integer ) {
                int flavourAudioIndex = (int) flavourDict.get("FLAVOUR_AUDIO_PATH");
                if (flavourAudioIndex == -1) {
                    setNoMusic(true);
                }

            }
            // After the adapter swap, scrolls to the active track and refreshes it so the list
            // matches the new source.
            mMusicList.scrollToActivePosition();
            mMusicList.updateActiveMusic();
            if(!hasMusic())
            {
                mNoMusicPlaceholder.setVisibility(View.VISIBLE);
                mSearchMusicPlaceholder.setVisibility(View.GONE);
            }
            else
            {
                mNoMusicPlaceholder.setVisibility(View.GONE);
                mSearchMusicPlaceholder.setVisibility(View.GONE);
            }
        }
    }

    public void updatePurchaseUI() {
        mMusicList.update();
    }



    /**
     * Generic AudioSelection callback to be implemented by Hosting Activity
     */
    public interface MusicSelectionCallback {
        /**
         * Implemented by the hosting activity, which onAttach casts to this type. The fragment
         * calls isPlaying, onSelectingMusic, onListUpdated and openGenreFragment.
         */
        boolean isPlaying();
        void onSelectingMusic(boolean isShow);
        void onListUpdated(boolean hasAudio, String type);
        void openGenreFragment(String itemName);
        void showController(boolean shown);
        void onGalleryCreated();
    }
}
