/*
 * Shows the catalog's flavours in a GridView and serves as the theme tab of ThemeFilterGrid.
 * onAttach takes the host activity as the FlavourSelectionCallback, and onCreateView loads the
 * flavour list, builds the adapter and fades the grid in. The adapter reports picks and download
 * actions back here: picks are stored as the active flavour and passed to the activity, while
 * download calls go to the DownloadListener when one is set. ThemeFilterGrid drives progress
 * through updateItem, which finds the item's visible holder by its position in the same flavour
 * list, and shows or hides the grid through setItemDimensionsListener.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.DownloadListener;
import com.fennezo.editor.videostar.adapters.ThemeGridAdapter;
import com.fennezo.editor.videostar.adapters.ThemeViewHolder;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThemeGridFragment extends Fragment implements OnDemandUpdateHandler, FilterSelectionListener {
    private static final boolean VERBOSE;
    private static final String TAG;
    private static final int FADE_DURATION = 1000;

    static {
        VERBOSE = false;
        TAG = ThemeGridFragment.class.getSimpleName();
    }

    private ThemeGridAdapter mAdapter;
    private ArrayList<HashMap<String, Object>> flavourInfo;
    private FlavourSelectionCallback mCallback;
    private GridView mPortraitGrid;
    /**
     * Non-null while this grid is the visible tab; setItemDimensionsListener uses it to choose
     * between fading the grid in and hiding it.
     */
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    /**
     * Optional; without it, download queries report false and start or cancel requests are
     * ignored.
     */
    private DownloadListener mOnDemandResourceDownloadCallback;

    /**
     * Every entry needs an Integer FLAVOUR_ID. With no match the index equals the list size, and
     * null comes back when the index is not among the grid's visible children.
     */
    final ThemeViewHolder getItem(int flavourId) {
        int index = 0;

        HashMap item;
        // On a match the loop breaks before ++index, so index holds the match's position in
        // flavourInfo.
        for (Iterator iterator = this.flavourInfo.iterator(); iterator.hasNext(); ++index) {
            item = (HashMap) iterator.next();
            int id = ((Integer) item.get("FLAVOUR_ID")).intValue();
            if (id == flavourId) {
                break;
            }
        }

        // The holder is kept as the tag of the grid child at the flavour's position.
        ThemeViewHolder holder = null;
        // Grid children only cover visible rows: with the first visible position 12 and the
        // flavour at 15, the holder is child 3.
        int childIndex = index - this.mPortraitGrid.getFirstVisiblePosition();
        if (childIndex >= 0 && childIndex < this.mPortraitGrid.getChildCount()) {
            View v = this.mPortraitGrid.getChildAt(childIndex);
            holder = (ThemeViewHolder) v.getTag();
        }

        return holder;
    }

    /**
     * The grid fades from its current alpha to 1 over 1000 ms whenever its view is built.
     */
    private void setupGridView(View rootView) {
        this.mPortraitGrid = (GridView) rootView.findViewById(R.id.theme_grid_potrait);
        this.mPortraitGrid.setAdapter(this.mAdapter);
        ViewPropertyAnimator vpropAnim = this.mPortraitGrid.animate();
        vpropAnim.alpha(1.0F).setDuration(1000L).start();
    }

    private void setupViews(View rootView) {
        // The same list goes to the adapter and to getItem, so positions in it are the grid's
        // adapter positions.
        this.flavourInfo = EffectCatalog.getFlavours();
        this.mAdapter = new ThemeGridAdapter(this.getActivity(), this.flavourInfo, this);
        if (this.mItemDimensionsListener != null) {
        }

        this.setupGridView(rootView);
    }

    @Override
    public void cancelDownload(int identifier) {
        if (this.mOnDemandResourceDownloadCallback != null) {
            this.mOnDemandResourceDownloadCallback.cancelDownload(identifier);
        }

    }

    /**
     * Called with the "orientation" notification value, which must be an Integer angle; every cell
     * is rebound with the new landscape flag.
     */
    public void changeViewConfigToLandscape(Object object) {
        Integer configAngle = (Integer) object;
        boolean landscape = AppUtils.isLandscapeAngle(configAngle.intValue());
        this.mAdapter.setLandscape(landscape);
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isActiveDownload(int identifier) {
        return this.mOnDemandResourceDownloadCallback != null && this.mOnDemandResourceDownloadCallback.isActiveDownload(identifier);
    }

    @Override
    public boolean isDownloading(int identifier) {
        return this.mOnDemandResourceDownloadCallback != null && this.mOnDemandResourceDownloadCallback.isDownloading(identifier);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FlavourSelectionCallback, or this cast throws
        // ClassCastException.
        this.mCallback = (FlavourSelectionCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        // The cast needs FrameLayout params from the container; lowering the bottom margin by the
        // navigation bar height (e.g. 0 minus 48 gives -48) lets the grid reach under the bar.
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        lParams.bottomMargin -= AppUtils.getNavigationBarHeight(getActivity());
        view.setLayoutParams(lParams);
        this.setupViews(view);
        return view;
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the observer added in onResume, so orientation updates only arrive while the
        // fragment is resumed.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        // Applies the current angle at once instead of waiting for the next orientation
        // notification.
        this.changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        // The flavour becomes the application's active one before the activity hears about it.
        DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
        this.mCallback.onSelectingFlavour(flavourInfo);
    }

    public void onSelectingHiphop() {
    }

    @Override
    public void onStartDownload(DownloadRequest request, int identifier) {
        if (this.mOnDemandResourceDownloadCallback != null) {
            this.mOnDemandResourceDownloadCallback.onStartDownload(request, identifier);
        }

    }

    /**
     * Called from ThemeFilterGrid.onDestroy; the adapter is null if this fragment never built its
     * view.
     */
    public void release() {
        if (this.mAdapter != null) {
            this.mAdapter.clearSelection();
        }

    }

    /**
     * A non-null listener marks this grid as the visible tab and fades it in over 1000 ms; null
     * hides it at once with alpha 0. Before onCreateView the grid is null and only the listener is
     * stored.
     */
    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener itemDimensionsListener) {
        this.mItemDimensionsListener = itemDimensionsListener;
        if (this.mItemDimensionsListener != null) {
            if (this.mPortraitGrid != null) {
                ViewPropertyAnimator vpropAnim = this.mPortraitGrid.animate();
                vpropAnim.alpha(1.0F).setDuration(1000L).start();
            }
        } else if (this.mPortraitGrid != null) {
            this.mPortraitGrid.setAlpha(0.0F);
        }

    }

    public void setOnDemandResourceDownloadCallback(DownloadListener callback) {
        this.mOnDemandResourceDownloadCallback = callback;
    }

    public void update() {
        // Skipped when the fragment is not attached or has no adapter yet.
        if (this.isAdded() && this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void updateItem(int identifier) {
        if (this.isAdded()) {
            // Posted so the reset to 0 runs when the grid's queue gets to it; ItemUpdateRunnable
            // repeats the visible-holder lookup at that point.
            this.mPortraitGrid.post(new ItemUpdateRunnable(this, identifier));
        }

    }

    @Override
    public void updateItem(int progress, int identifier) {
        if (this.isAdded()) {
            // Sets the progress right away, and only when the item is among the visible rows.
            ThemeViewHolder viewHolder = this.getItem(identifier);
            if (viewHolder != null) {
                viewHolder.updateProgress(progress);
            }
        }

    }
}
