/*
 * Hosts a live camera preview view above a scrollable grid of flavours and video effects, and
 * passes choices and download state between the grid adapter, the preview view and the host.
 * onAttach casts the context to FilterSelectionListener, and that listener then receives filter
 * and flavour selections. Download queries and commands go to the DownloadListener given to
 * setOnDemandResourceDownloadCallback; while none is set, they report that nothing is downloading.
 * setupView merges the two catalogs, shares the resulting list between the adapter and the preview
 * view, and ties the scroll position to the adapter's visible range. onResume and onPause
 * subscribe to and unsubscribe from orientation notifications and start and stop the preview, and
 * onDestroyView removes the scroll listener.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ScrollView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.DownloadListener;
import com.fennezo.editor.videostar.adapters.ThemeGridAdapter2;
import com.fennezo.editor.videostar.adapters.ThemeViewHolder2;
import com.fennezo.editor.videostar.customui.CustomFrameLayout;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar.opengl.LivePreviewScrollableView;
import com.fennezo.editor.videostar_framework.player.CameraPreviewFragment;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewFragment extends Fragment implements OnDemandUpdateHandler, FilterSelectionListener {
    private static final String TAG = LivePreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * The preview view shares the flavour list with the adapter and also serves as the adapter's
     * listener, the camera picker option and the recording preview callback.
     */
    private LivePreviewScrollableView mLivePreviewView;
    private GridView mGrid;
    private FilterSelectionListener mCallback;
    ThemeGridAdapter2 mAdapter;
    /**
     * This stays null until setOnDemandResourceDownloadCallback runs, and all four download
     * methods check for null.
     */
    private DownloadListener mOnDemandResourceDownloadCallback = null;
    private ScrollView mScrollView;
    /**
     * Kept so that onDestroyView can remove exactly the listener that setupView added.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;

    @Override
    public void cancelDownload(int mKey) {
        if (mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.cancelDownload(mKey);
        }
    }

    @Override
    public boolean isActiveDownload(int mKey) {
        // Returns false while no download callback is set.
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isActiveDownload(mKey);
    }

    @Override
    public boolean isDownloading(int mKey) {
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isDownloading(mKey);
    }

    @Override
    public void onStartDownload(DownloadRequest mValue, int mKey) {
        if (mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.onStartDownload(mValue, mKey);
        }
    }
    @Override
    public void updateItem (int itemId ) {
        if (isAdded()) {
            final int flavourId = itemId;
            // View.post queues the lookup on the UI thread, and the run then resets the matching
            // holder's progress to 0.
            mGrid.post(new Runnable() {
                @Override
                public void run() {
                    ThemeViewHolder2 holder = getItem(flavourId);
                    if (holder != null) {
                        holder.updateProgress(0);
                    }
                }
            });
        }
    }

    @Override
    public void updateItem(int itemId, final int progress) {
        if (isAdded()) {
            // Unlike the one-argument overload, this looks up and updates the holder directly on
            // the calling thread instead of posting to the grid.
            ThemeViewHolder2 holder = getItem(itemId);
            if (holder != null) {
                holder.updateProgress(progress);
            }
        }
    }

    /**
     * Searches only the grid's current child views, so an item without a visible child returns
     * null and its update is dropped. Each child's tag must be a ThemeViewHolder2 with a non-null
     * item. Entries without FLAVOUR_ID get -1, so they match only when flavourId is -1. For
     * example, a flavourId of 5 returns the first visible holder whose FLAVOUR_ID is 5.
     */
    final ThemeViewHolder2 getItem(int flavourId) {
        for (int iter = 0; iter < mGrid.getChildCount(); iter++) {
            final ThemeViewHolder2 holder = (ThemeViewHolder2) mGrid.getChildAt(iter).getTag();
            HashMap<String, Object> tempInfo = holder.item;
            int id = -1;
            if (tempInfo.containsKey("FLAVOUR_ID")) {
                // The cast unboxes the value, so it must be stored as an Integer.
                id = (int) holder.item.get("FLAVOUR_ID");
            }
            if (id == flavourId) {
                return holder;
            }
        }
        return null;
    }

    public void setCameraSize(int cameraWidth, int cameraHeight) {
        mLivePreviewView.setVideoSize(cameraWidth, cameraHeight);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FilterSelectionListener makes this cast throw
        // ClassCastException.
        mCallback = (FilterSelectionListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_preview, container, false);
        setupView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Calling a dead ViewTreeObserver throws IllegalStateException, so the listener is removed
        // only while the observer is alive.
        if (mScrollView != null && mScrollView.getViewTreeObserver().isAlive()) {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        }
        mScrollView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Clears the adapter's selection when the fragment is destroyed.
            mAdapter.clearSelection();
        }
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> item) {
        mCallback.onFilterSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        // Stops the preview after unsubscribing, which mirrors the order in onResume.
        mLivePreviewView.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "updateOrientation");
        int deviceAngle = DZDazzleApplication.getDeviceAngle();
        // Applies the current angle before the preview starts, instead of waiting for a
        // notification.
        updateOrientation(deviceAngle);
        mLivePreviewView.onStart();
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        // Records the flavour as active in application-wide state before forwarding it to the
        // host.
        DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
        mCallback.onSelectingFlavour(flavourInfo);
    }

    public void onSelectingHiphop() {

    }

    private void setupView(View rootView) {
        mLivePreviewView = (LivePreviewScrollableView)rootView.findViewById(R.id.live_preview_view);
        // Flavours come first and video effects follow, in catalog order.
        ArrayList<HashMap<String, Object>> flavours = new ArrayList<>();
        ArrayList<HashMap<String, Object>> hFlavours = EffectCatalog.getFlavours();
        ArrayList<HashMap<String, Object>> effects = EffectCatalog.getVideoEffects();

        flavours.addAll(hFlavours);
        // If both catalogs are empty, the removal of index size()-1 that follows throws
        // IndexOutOfBoundsException.
        flavours.addAll(effects);
        // drop the last entry of the combined list
        flavours.remove(flavours.size() - 1);
        // Moves the first entry with FLAVOUR_ID 0 to the front, so [A(3), B(0), C(7)] becomes [B,
        // A, C]. The break is required, because advancing the for-each after modifying the list
        // would throw ConcurrentModificationException.
        for (HashMap<String, Object> flavourInfo : flavours) {
            if (flavourInfo.containsKey("FLAVOUR_ID") && (int) flavourInfo.get("FLAVOUR_ID") == 0) {
                flavours.remove(flavourInfo);
                flavours.add(0, flavourInfo);
                break;
            }
        }
        // The same list object goes to both the adapter and the preview view, so both use the same
        // positions.
        mAdapter = new ThemeGridAdapter2(getActivity(), flavours, this);
        mLivePreviewView.setThemeFilterInfo(flavours);
        mAdapter.setListener(mLivePreviewView);
        mGrid = (GridView) rootView.findViewById(R.id.live_preview_grid_view);
        mGrid.setAdapter(mAdapter);

        mGrid.setVerticalScrollBarEnabled(false);

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.live_preview_scroll_view);
        mScrollView = scrollView;
        // On each scroll the visible range is cleared and then set from the offset to the offset
        // plus the height: with scrollY 300 and height 800, the range is 300 to 1100.
        mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mAdapter.resetVisibleRange();
                mAdapter.setVisibleRange(scrollView.getScrollY(), scrollView.getScrollY() + scrollView.getHeight());
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);

    }

    /**
     * Needs mLivePreviewView, so call this only after onCreateView.
     */
    public void setLiveVideoCaptureFragment(CameraPreviewFragment cameraPreviewFragment, CustomFrameLayout recordingLayout) {
        cameraPreviewFragment.setPickerOption(mLivePreviewView);
        recordingLayout.setPreviewCallback(mLivePreviewView);
    }

    public void reset(HashMap<String, Object> flavourInfo) {
        // Does nothing before onCreateView has built the adapter.
        if (mAdapter != null) {
            mAdapter.setSelection(flavourInfo);
        }
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener callback) {
        mOnDemandResourceDownloadCallback = callback;
    }

    public void update() {
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void updateOrientation(Object angle) {
        // Unboxing needs an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException.
        int iAngle = (int)angle;
        boolean landscape = AppUtils.isLandscapeAngle(iAngle);
        // Needs mAdapter, so this must not run before onCreateView; the call from onResume meets
        // that requirement.
        mAdapter.setLandscape(landscape);
        mAdapter.notifyDataSetChanged();
    }

}
