/*
 * Shows theme filters in a horizontal RecyclerView and runs their downloads through a TaskQueue.
 * onCreate builds the TaskQueue with this fragment as its listener, and onCreateView then builds
 * the adapter and hands the queue the shared progress map. Queue events come back through
 * onStarted, onUpdated, onCompleted and onFailed, which refresh the matching row by its flavour
 * index. The adapter asks about download state and starts or cancels downloads through this
 * fragment. Selections go to the two callbacks, which must be set through their setters before the
 * first pick.
 */
package com.fennezo.editor.videostar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.adapters.ThemeFilterAdapter;
import com.fennezo.editor.videostar.adapters.ThemeFilterHolder;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar.gallery.TaskQueue;
import com.fennezo.editor.videostar.gallery.TaskQueueListener;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import java.util.HashMap;
import java.util.Iterator;

public class ThemeFilterFragmentPostProcessing extends Fragment
        implements TaskQueueListener, FilterSelectionListener {
    private static final boolean VERBOSE;
    private static final String TAG;

    static {
        VERBOSE = false;
        TAG = ThemeFilterFragmentPostProcessing.class.getSimpleName();
    }

    /**
     * Package-visible, along with mRecyclerView, so ProgressRunnable and ScrollRunnable can reach
     * them when their posted task runs.
     */
    ThemeFilterAdapter mAdapter;
    RecyclerView mRecyclerView;
    private FlavourSelectionCallback mFlavourSelectionCallback;
    private FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback;
    private TaskQueue mDownloadHandler;
    /**
     * Download progress per identifier; TaskQueue gets this map in setView and onUpdated reads it,
     * so an identifier needs an entry before its update arrives or the unboxing throws.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap();

    /**
     * Maps a flavour id to its row through indexOfFlavour; the result is null when that row is not
     * currently laid out.
     */
    private ThemeFilterHolder getItem(int id) {
        int index = this.mAdapter.indexOfFlavour(id);
        RecyclerView.ViewHolder vh = this.mRecyclerView.findViewHolderForAdapterPosition(index);
        return (ThemeFilterHolder) vh;
    }

    /**
     * Returns the index of the first entry whose FLAVOUR_ID, or FILTER_VIDEO_EFFECT when it has no
     * FLAVOUR_ID, equals id; with no match it returns the item count, e.g. 5 for a five-item list.
     * Each entry needs an Integer under whichever key is checked.
     */
    private int getItemPosition(int id) {
        int index = 0;
        Iterator<HashMap<String, Object>> iterator = this.mAdapter.getItems().iterator();

        while (true) {
            if (!iterator.hasNext()) {
                return index;
            }

            // Flavours are matched by FLAVOUR_ID, plain filters by FILTER_VIDEO_EFFECT.
            HashMap<String, Object> info = iterator.next();
            boolean downloadable = info.containsKey("FLAVOUR_ID");
            boolean request = !info.containsKey("FLAVOUR_ID");
            if (downloadable && ((Integer) info.get("FLAVOUR_ID")).intValue() == id) {
                return index;
            }

            if (request && ((Integer) info.get("FILTER_VIDEO_EFFECT")).intValue() == id) {
                return index;
            }

            ++index;
        }
    }

    /**
     * Runs from onCreateView, so the TaskQueue built in onCreate already exists when it receives
     * the progress map.
     */
    private void setView(View rootView) {
        this.mAdapter = new ThemeFilterAdapter(this.getActivity(), this);
        this.mDownloadHandler.setProgressMap(this.mProgressList);
        this.mRecyclerView = (RecyclerView) rootView.findViewById(R.id.them_filter_recyclerview);
        // Orientation 0 is LinearLayoutManager's horizontal mode, and the layout is not reversed.
        ThemeFilterLayoutManager mLayoutManager = new ThemeFilterLayoutManager(this, this.getActivity(), 0, false);
        this.mRecyclerView.setLayoutManager(mLayoutManager);
        // Change animations are turned off so that notifyItemChanged during a download rebinds the
        // row in place without a cross-fade.
        this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) this.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void cancelDownload(int id) {
        this.mDownloadHandler.cancel(id);
    }

    /**
     * Only works for a position currently laid out; otherwise the holder lookup gives null and
     * reading its thumbnail throws.
     */
    public View getFilterView(int position) {
        ThemeFilterHolder holder = (ThemeFilterHolder) this.mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder.thumbnail;
    }

    /**
     * Asks the queue whether this identifier is the one in progress; isDownloading asks isQueued
     * instead.
     */
    @Override
    public boolean isActiveDownload(int identifier) {
        return this.mDownloadHandler.isCurrent(identifier);
    }

    @Override
    public boolean isDownloading(int identifier) {
        return this.mDownloadHandler.isQueued(identifier);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCompleted(int identifier) {
        // Rebinds only the finished item's row, found by its flavour index.
        this.mAdapter.notifyItemChanged(this.mAdapter.indexOfFlavour(identifier));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so setView can hand it the progress map; its
        // work is cancelled in onDestroyView.
        this.mDownloadHandler = new TaskQueue(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_filter_layout_postediting, container, false);
        this.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels queued downloads before the view hierarchy is torn down.
        this.mDownloadHandler.cancelAll();
        super.onDestroyView();
    }

    @Override
    public void onFailed(int error, int identifier) {
        // Error code -4 skips the toast; every failure still rebinds the row so its download state
        // is redrawn.
        if (error != -4) {
            Toast.makeText(this.getContext(), this.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }

        this.mAdapter.notifyItemChanged(this.mAdapter.indexOfFlavour(identifier));
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
        // Filter picks go to the custom-video callback and flavour picks to
        // mFlavourSelectionCallback; each is null until its setter runs.
        this.mCustomVideoFlavourCallback.onSelectingCustomVideoFlavour(info);
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        this.mFlavourSelectionCallback.onSelectingFlavour(info);
    }

    public void onSelectingHiphop() {
    }

    @Override
    public void onStartDownload(DownloadRequest request, int identifier) {
        this.mDownloadHandler.enqueue(request, identifier);
    }

    @Override
    public void onStarted(int identifier) {
        // Posted rather than called, so the progress reset runs on the UI thread whatever thread
        // reports the start.
        this.mRecyclerView.post(new ProgressRunnable(this, identifier));
    }

    @Override
    public void onUpdated(int identifier) {
        // Reads the latest value from the shared progress map, e.g. an entry of 40 for id 7
        // becomes setDownloadProgress(40, 7).
        this.mAdapter.setDownloadProgress(this.mProgressList.get(Integer.valueOf(identifier)).intValue(), identifier);
    }

    /**
     * Refreshes the selection first so getSelectedIndex is current, then jumps to it without
     * animation.
     */
    public void openThemeFilter() {
        this.mAdapter.refreshSelection();
        final int index = this.mAdapter.getSelectedIndex();
        this.mRecyclerView.scrollToPosition(index);
    }

    /**
     * Deferred through ScrollRunnable, so the scroll happens on the view's queue after this call
     * returns.
     */
    public void scrollRecyclerView(int position) {
        this.mRecyclerView.post(new ScrollRunnable(this, position));
    }

    public void setmCustomVideoFlavourCallback(FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback) {
        this.mCustomVideoFlavourCallback = mCustomVideoFlavourCallback;
    }

    public void setmFlavourSelectionCallback(FlavourSelectionCallback mFlavourSelectionCallback) {
        this.mFlavourSelectionCallback = mFlavourSelectionCallback;
    }

    public void update() {
        this.mAdapter.notifyDataSetChanged();
    }
}
