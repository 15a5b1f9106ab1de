package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * The editor's horizontal thumbnail strip: one adapter view per second of the movie, laid side by
 * side so that time 0 starts at the centre line (where the scrubber is). The strip follows the
 * playback (updateScrubber) and can be dragged and flung; it reports the time under the centre
 * line to its TimelineListener, and moves the filter overlay drawn above it by the same amount.
 */
public class HorizontalList extends AdapterView<ListAdapter> {
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final ArrayDeque<View> recycledViews = new ArrayDeque<>();
    private ListAdapter adapter;
    private TimelineListener scrollListener;
    private DZFilterOverlayView overlay;
    /** The movie length in ms. */
    private long videoLength;
    /** How far the strip is scrolled, in pixels: the time under the centre line is offset / itemWidth seconds. */
    private int scrollOffset;
    private int itemWidth;
    private int firstVisiblePosition;
    /** A finger is on the strip, or a fling it started is still running. */
    private boolean userScrolling;
    private boolean scrolledByUser;
    private boolean autoScrollPaused;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalList(Context context) {
        this(context, null);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new StripGestureListener());
    }

    public void setmVideoLength(long length) {
        videoLength = length;
    }

    public void setScrollListener(TimelineListener listener) {
        scrollListener = listener;
    }

    public void setOverlay(DZFilterOverlayView overlay) {
        this.overlay = overlay;
        overlay.scrollToStart();
        overlay.moveTimelineBy(-scrollOffset);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        removeAllViewsInLayout();
        recycledViews.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        scrollTo(false, position * 1000L);
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    /**
     * Scrolls so that the given time (ms) is under the centre line, animated or at once.
     */
    public void scrollTo(boolean animate, long position) {
        int target = offsetForTime(position);
        scroller.forceFinished(true);
        if (animate) {
            scrolledByUser = false;
            scroller.startScroll(scrollOffset, 0, target - scrollOffset, 0);
            postInvalidateOnAnimation();
        } else {
            setScrollOffset(target);
        }
    }

    /**
     * Follows the playback: position and duration in ms, width the strip's full width in pixels.
     * Ignored while the user scrolls or scrolling is paused.
     */
    public void updateScrubber(long position, long duration, int width) {
        if (userScrolling || autoScrollPaused || duration <= 0) {
            return;
        }
        setScrollOffset((int) (position * width / duration));
        if (overlay != null) {
            // Open segments reach the playhead; the overlay measures in seconds.
            overlay.refresh(position, position / 1000, 0);
            overlay.loadTextSegmentsForDuration(position / 1000, position, 0);
        }
    }

    public void stopAutoScroll() {
        scroller.forceFinished(true);
        autoScrollPaused = true;
    }

    public void stopScroller() {
        boolean flinging = !scroller.isFinished();
        scroller.forceFinished(true);
        if (flinging) {
            finishUserScroll();
        }
    }

    public boolean isScrolling() {
        return userScrolling || !scroller.isFinished();
    }

    public void pauseScrolling() {
        scroller.forceFinished(true);
        autoScrollPaused = true;
    }

    public void resumeScrolling() {
        autoScrollPaused = false;
    }

    private int maxOffset() {
        return (int) (videoLength * itemWidth / 1000);
    }

    private int offsetForTime(long time) {
        return (int) (time * itemWidth / 1000);
    }

    private long timeAtCentre() {
        return itemWidth == 0 ? 0 : (long) scrollOffset * 1000 / itemWidth;
    }

    /**
     * Moves the strip and the overlay, clamped to the movie, and lays the strip out again.
     */
    private void setScrollOffset(int offset) {
        offset = Math.max(0, Math.min(maxOffset(), offset));
        if (offset != scrollOffset) {
            if (overlay != null) {
                overlay.moveTimelineBy(scrollOffset - offset);
                overlay.invalidate();
            }
            scrollOffset = offset;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrX());
            if (scrolledByUser && scrollListener != null) {
                scrollListener.onTimeLineScrolled(timeAtCentre(), true);
            }
            if (scroller.isFinished()) {
                finishUserScroll();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void finishUserScroll() {
        if (scrolledByUser) {
            scrolledByUser = false;
            userScrolling = false;
            if (scrollListener != null) {
                scrollListener.seekToFrame(timeAtCentre());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (scrolledByUser) {
                finishUserScroll();
            } else {
                userScrolling = false;
                if (scrollListener != null) {
                    scrollListener.disableRecyclerView();
                }
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            recycledViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int height = bottom - top;
        if (itemWidth == 0) {
            View first = obtainView(0);
            itemWidth = first.getMeasuredWidth() > 0 ? first.getMeasuredWidth() : height;
            recycledViews.add(first);
        }
        int centre = (right - left) / 2;
        // The first item whose right edge is on screen.
        firstVisiblePosition = Math.max(0, (scrollOffset - centre) / itemWidth);
        for (int position = firstVisiblePosition; position < adapter.getCount(); position++) {
            int x = centre + position * itemWidth - scrollOffset;
            if (x >= right - left) {
                break;
            }
            View child = obtainView(position);
            addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams()
                    : generateDefaultLayoutParams(), true);
            child.layout(x, 0, x + itemWidth, height);
        }
    }

    private View obtainView(int position) {
        View child = adapter.getView(position, recycledViews.poll(), this);
        int height = getHeight();
        child.measure(itemWidth > 0 ? MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return child;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * A touch pauses the playback; a drag scrolls the strip and reports each time it passes, and
     * the time under the centre line is sought when the finger lifts or the fling stops.
     */
    private final class StripGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            userScrolling = true;
            scrolledByUser = false;
            if (scrollListener != null) {
                scrollListener.pausePlayback();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolledByUser = true;
            setScrollOffset(scrollOffset + (int) distanceX);
            if (scrollListener != null) {
                scrollListener.onTimeLineScrolled(timeAtCentre(), true);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scrolledByUser = true;
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
            postInvalidateOnAnimation();
            return true;
        }
    }
}
