/*
 * Forwards clicks on clip rows and the footer to onItemClick; one instance is shared by all
 * holders.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final ClipTimelineAdapter adapter;

    ViewClickListener(ClipTimelineAdapter clipTimelineAdapter) {
        adapter = clipTimelineAdapter;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(v);
    }
}
