/*
 * Runs after scheduleSelect's delay to move the selection to the holder's row. It jumps the
 * playhead to that clip's start, sends the time to the player as a finished header drag, and
 * rebinds the old and new rows. If the holder's position no longer indexes a segment, the earlier
 * holder and position are restored and nothing else changes.
 */
package com.fennezo.editor.videostar.adapters;

import android.util.Log;

class CutTrackUpdater implements Runnable {

    final ClipTimelineAdapter adapter;
    final ClipViewHolder holder;

    CutTrackUpdater(ClipTimelineAdapter ClipTimelineAdapter, ClipViewHolder clipViewHolder) {
        adapter = ClipTimelineAdapter;
        holder = clipViewHolder;
    }

    @Override
    public void run() {
        ClipViewHolder oldHolder = adapter.selectedHolder;
        // When the row is already selected, this holder simply becomes the selected holder.
        adapter.selectedHolder = holder;
        int oldPosition = adapter.selectedPosition;
        if (holder.position != adapter.selectedPosition) {
            // Cleared so the rebind of the new row sets it from onBindViewHolder.
            adapter.selectedHolder = null;
            adapter.selectedPosition = holder.position;
            try {
                adapter.playheadTime = adapter.cutTrack.getSegment(adapter.selectedPosition).getClip().getStartTime();
            } catch (IndexOutOfBoundsException e) {
                Log.e(ClipTimelineAdapter.TAG, "updateCutTrack: invalid clip handle this");
                e.printStackTrace();
                adapter.selectedPosition = oldPosition;
                adapter.selectedHolder = oldHolder;
                return;
            }
            adapter.dragCutHeaderUp(adapter.playheadTime);
            adapter.notifyItemChanged(oldPosition);
            adapter.notifyItemChanged(adapter.selectedPosition);
        }
    }
}
