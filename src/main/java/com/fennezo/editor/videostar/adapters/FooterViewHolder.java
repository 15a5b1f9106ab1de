/*
 * Holds the footer row, stretched to the full list width. A click on its frame goes through the
 * shared click listener to onItemClick and from there to onAddClip.
 */
package com.fennezo.editor.videostar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;

class FooterViewHolder extends RecyclerView.ViewHolder {

    final ClipTimelineAdapter adapter;

    FrameLayout itemFrame;

    public FooterViewHolder(ClipTimelineAdapter clipTimelineAdapter, View view) {
        super(view);
        adapter = clipTimelineAdapter;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemFrame = (FrameLayout) view.findViewById(R.id.item);
        itemFrame.setOnClickListener(adapter.headerClickListener);

    }
}
