/*
 * Posted 3 s after a cut opens. It builds the stop-cut coach mark and shows it on the row at the
 * current cutPercent, so the arrow points at the header. The adapter keeps the tooltip so later
 * header moves update its arrow and destroy or onCutConflict can dismiss it.
 */
package com.fennezo.editor.videostar.adapters;

import com.fennezo.editor.videostar.coachmark.CoachMark;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;

class TooltipRunnable implements Runnable {

    final ClipTimelineAdapter adapter;
    final ClipViewHolder holder;

    TooltipRunnable(ClipTimelineAdapter ClipTimelineAdapter, ClipViewHolder clipViewHolder) {
        adapter = ClipTimelineAdapter;
        holder = clipViewHolder;
    }

    @Override
    public void run() {
        adapter.tooltip = new CoachMark(adapter.context, 3,
                "Tap again to stop removing \nvideo from your clip", CoachMarkKeys.clipEditorStopKey, CoachMarkKeys.clipEditorStopKey, null);
        adapter.tooltip.setTouchable(true);
        adapter.tooltip.showPercentOn(holder.itemView, adapter.cutPercent);
    }
}
