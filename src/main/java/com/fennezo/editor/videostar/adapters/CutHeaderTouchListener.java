/*
 * Turns touches on the selected row's cut header into a tap or a drag. A touch that ends within
 * 200 ms of the press acts as a tap on the cut or delete button; a longer one ends with
 * finishDrag. While moving, the header's left margin follows the finger, keeping the offset taken
 * at touch-down, clamped to the same range updateCutHeaderPosition uses. Each move reports the new
 * time, and after 200 ms the player is paused once per gesture.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

class CutHeaderTouchListener implements View.OnTouchListener {

    private boolean playerPaused;
    private long downTime;
    final ClipTimelineAdapter adapter;

    CutHeaderTouchListener(ClipTimelineAdapter ClipTimelineAdapter) {
        adapter = ClipTimelineAdapter;
        playerPaused = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int position = (int) event.getRawX();
        // Stops the RecyclerView from taking over the gesture for scrolling or swiping.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        ClipViewHolder holder = (ClipViewHolder) view.getTag();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = Calendar.getInstance().getTimeInMillis();
                holder.dragOffset = position - params.leftMargin;
                playerPaused = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is timed the same way, so a short cancelled touch also counts as a tap.
                if (Calendar.getInstance().getTimeInMillis() - downTime < 200) {
                    adapter.handleCutOrDelete(holder);
                    break;
                }
                adapter.finishDrag(holder);
                break;
            case MotionEvent.ACTION_MOVE:

                int marginLeft = position - (int) holder.dragOffset;
                if (marginLeft < -adapter.getTrackMargin()) {
                    marginLeft = -adapter.getTrackMargin();
                } else if (marginLeft > holder.trackWidth - adapter.getTrackMargin()) {
                    marginLeft = (int) (holder.trackWidth - adapter.getTrackMargin());
                }
                params.leftMargin = marginLeft;
                view.setLayoutParams(params);
                    // playerPaused, reset at each touch-down, limits this to one pause per drag.
                    if (Calendar.getInstance().getTimeInMillis() - downTime > 200 && !playerPaused) {
                        adapter.pausePlayback();
                        playerPaused = true;
                    }
                adapter.moveCutHeader(holder);
                break;
        }
        view.invalidate();
        // Every event is consumed so that this view keeps the whole gesture.
        return true;
    }
}
