/*
 * Handles taps on a row's left or right delete button. The segment is removed and its row animated
 * out only while more than one segment remains, and the listener hears of the position in both
 * cases.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final ClipTimelineAdapter adapter;

    DeleteClickListener(ClipTimelineAdapter clipTimelineAdapter) {
        adapter = clipTimelineAdapter;
    }

    @Override
    public void onClick(View v) {
        ClipViewHolder holder = (ClipViewHolder) v.getTag();
        if(adapter.cutTrack.getSegmentCount() > 1 ) {
            adapter.cutTrack.removeSegment(holder.position);
            adapter.notifyItemRemoved(holder.position);
        }
        adapter.listener.onItemRemoved(holder.position);
    }
}
