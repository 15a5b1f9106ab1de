package com.fennezo.editor.videostar.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.LibraryActivity;
import com.fennezo.editor.videostar.adapters.GalleryAdapter;
import com.fennezo.editor.videostar.adapters.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of the library: a grid of the activity's videos, either the app's own (gallery_type
 * LIBRARY_TYPE_VIZMATO, "My Videos") or all the others (LIBRARY_TYPE_GALLERY). Taps and selections
 * go to the selection callback through the GalleryAdapter.
 */
public class DZLibraryVideoFragment extends Fragment {

    public RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private SelectionListener mSelectionCallback;
    private String mParentContext;
    private int mGalleryType;

    public void setSelectionCallback(SelectionListener callback) {
        mSelectionCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library_video, container, false);
        // parent_context names the screen that opened the library; GalleryAdapter reads it to
        // choose between multi-select and handing a single video on.
        mParentContext = getArguments().getString("parent_context");
        mGalleryType = getArguments().getInt("gallery_type");

        int columns = getResources().getInteger(R.integer.gallery_grid_num_of_column);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.library_video_recycler_view);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(columns, 10, true));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        refreshAdapter(mGalleryType);
        return rootView;
    }

    /**
     * Shows the activity's list for the page: My Videos or the Gallery.
     */
    public void refreshAdapter(int libraryType) {
        if (mRecyclerView == null) {
            return;
        }
        ArrayList<HashMap<String, Object>> videos = ((LibraryActivity) getActivity()).getVideoInfo(libraryType);
        if (mAdapter != null) {
            mAdapter.release();
        }
        mAdapter = new GalleryAdapter(getContext(), R.layout.gallery_card, videos, mSelectionCallback, mParentContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
    }
}
