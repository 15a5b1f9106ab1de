/*
 * Shows the video-effect catalog in a grid and passes each tapped entry's info map to the hosting
 * context, which must implement CustomVideoFlavourCallback because onAttach casts the context to
 * it. onCreateView builds the adapter from EffectCatalog.getVideoEffects() and wires up the grid.
 * onResume subscribes to "orientation" notifications through NotificationCenter and applies the
 * current device angle at once, and onPause unsubscribes. The download methods of
 * OnDemandUpdateHandler do nothing here, and both status queries return false.
 * setItemDimensionsListener controls the grid's opacity: a non-null listener fades the grid in,
 * and null hides it.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.FilterGridAdapter;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterGridFragment extends Fragment implements View.OnClickListener, OnDemandUpdateHandler, FilterSelectionListener {
    private static final String TAG = FilterGridFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final int FADE_DURATION = 1000;
    /**
     * Used only to decide whether the grid is faded in or hidden, as set by
     * setItemDimensionsListener.
     */
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    /**
     * This is the same list given to the adapter, so a tapped grid position indexes straight into
     * it.
     */
    ArrayList<HashMap<String, Object>> mFlavourInfo;
    private GridView mPortraitGrid;
    private FilterGridAdapter mAdapter;

    /**
     * Set in onAttach by casting the context, so a host that does not implement the interface
     * makes onAttach throw ClassCastException.
     */
    CustomVideoFlavourCallback mCallback;

    /**
     * Receives the info map of the chosen entry, or null when the choice comes from onClick.
     */
    public interface CustomVideoFlavourCallback {
        void onSelectingCustomVideoFlavour(HashMap<String, Object> flavourInfo);
    }

    @Override
    public void cancelDownload(int mKey) {

    }

    @Override
    public boolean isActiveDownload(int mKey) {
        // Returns false for every key, so callers see no download in progress here.
        return false;
    }

    @Override
    public boolean isDownloading(int mKey) {
        return false;
    }

    @Override
    public void onStartDownload(DownloadRequest mValue, int mKey) {
    }
    @Override
    public void updateItem(int itemId) {
    }

    @Override
    public void updateItem(int itemId, final int progress) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (CustomVideoFlavourCallback)context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every click routed here passes null instead of an entry map, whatever view was clicked.
        mCallback.onSelectingCustomVideoFlavour(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_grid, container, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // Reduces the bottom margin by the navigation bar height, for example 48 px minus 24 px
        // gives 24 px; the cast assumes the container produced FrameLayout.LayoutParams.
        layoutParams.bottomMargin = layoutParams.bottomMargin - AppUtils.getNavigationBarHeight(getActivity());

        // Must be assigned before setupGridView, because the item click listener reads from this
        // list.
        mFlavourInfo = EffectCatalog.getVideoEffects();
        mAdapter = new FilterGridAdapter(getActivity(), mFlavourInfo, this);

        if (mItemDimensionsListener != null) {
        }

        setupGridView(rootView);
        return rootView;
    }



    @Override
    public void onFilterSelected(HashMap<String, Object> item) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the subscription added in onResume, so a paused fragment gets no orientation
        // notifications.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The string names changeViewConfigToLandscape, the method on this object that takes the
        // angle as an Object.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        int deviceAngle = DZDazzleApplication.getDeviceAngle();
        // Applies the current angle right away instead of waiting for the next notification.
        changeViewConfigToLandscape(deviceAngle);
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> objectHashMap) {
        // Forwards the adapter's selection unchanged to the host.
        mCallback.onSelectingCustomVideoFlavour(objectHashMap);
    }

    public void onSelectingHiphop() {

    }

    /**
     * Does nothing if onCreateView has not yet created the adapter.
     */
    public void release() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
    }

    private void setupGridView(View rootView) {
        mPortraitGrid = (GridView) rootView.findViewById(R.id.grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
                // The position maps directly to mFlavourInfo because the adapter was built from
                // the same list.
                mCallback.onSelectingCustomVideoFlavour(mFlavourInfo.get(position));
            }
        });

        // Animates the grid to full opacity over FADE_DURATION, which is 1000 ms.
        mPortraitGrid.animate().alpha(1).setDuration(FADE_DURATION).start();
    }

    /**
     * Before onCreateView the grid is null, so only the listener is stored; setupGridView later
     * fades the grid in regardless.
     */
    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener itemDimensionsListener) {
        mItemDimensionsListener = itemDimensionsListener;
        if (mItemDimensionsListener != null) {
            if (mPortraitGrid != null) {
                mPortraitGrid.animate().alpha(1).setDuration(FADE_DURATION).start();
            }
        } else {
            if (mPortraitGrid != null) {
                mPortraitGrid.setAlpha(0);
            }
        }
    }

    public void update() {
        // The isAdded check skips the refresh while the fragment is detached from its activity.
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void changeViewConfigToLandscape(Object angle) {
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
