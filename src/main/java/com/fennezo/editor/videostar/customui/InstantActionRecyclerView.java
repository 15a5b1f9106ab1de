/*
 * Shows a horizontal list of filter items that moves one page at a time. It takes over a
 * horizontal drag once the finger has moved past the touch slop. It then scrolls by each finger
 * movement itself, and on release it snaps one page forward or back, depending on the sign of
 * scrollVelocity. Width, page, mode and last-visible-item changes are passed to the
 * FilterAdapterControl listener, which also supplies the item and row widths used to compute each
 * snap distance. For a mode switch it scales the visible items out, last to first, and hands a
 * HideEndAction to the first item's animation.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;

public class InstantActionRecyclerView extends RecyclerView implements OverlayModeListener {
    private static final String TAG = InstantActionRecyclerView.class.getSimpleName();
    /**
     * Minimum drag in pixels, scaled for the screen density, before onInterceptTouchEvent takes a
     * move away from the children.
     */
    private final float touchSlop;
    ActionCallback animationCallback;
    private FilterAdapter iaAdapter;
    private int pageItemCount;
    private int animationDelay;
    /**
     * Zero-based page index; page n starts at adapter item n * FilterAdapter.ItemsPerRow.
     */
    private int currentPage = 0;
    /**
     * Updated on every move event, so each move scrolls only by the distance since the previous
     * event.
     */
    private float touchStartX = 0;
    /**
     * Set only on ACTION_DOWN, so interception compares the whole drag against the touch slop.
     */
    private float lastTouchX = 0;
    private boolean touching = false;
    private int itemMarginEnd, itemMarginEndLand;
    private int firstItemMarginStart, firstItemMarginStartLand;
    /**
     * Sum of finger-driven scrolling since the last down; the snap on release subtracts it so the
     * page lands at the same place however far the finger moved.
     */
    private int totalScrollX = 0;
    int firstVisiblePosition, firstCompletelyVisiblePosition, lastVisiblePosition;
    FilterAdapterControl listener;
    /**
     * Only its sign is read, on release: positive snaps forward, negative snaps back, and zero
     * issues no snap scroll.
     */
    float scrollVelocity = 0;

    public InstantActionRecyclerView(Context context) {
        this(context, null);
    }

    public InstantActionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        itemMarginEnd = (int) context.getResources().getDimension(R.dimen.ia_item_margin_end_half);
        itemMarginEndLand = (int) context.getResources().getDimension(R.dimen.ia_item_margin_end_half_land);
        firstItemMarginStart = (int) context.getResources().getDimension(R.dimen.ia_item_margin_first_start);
        firstItemMarginStartLand = (int) context.getResources().getDimension(R.dimen.ia_item_margin_first_start_land);
        addOnScrollListener(new InstantActionScrollListener(this));
        // Tablets get 8 items per page, other devices 6, so the hide stagger is 400 or 300 ms; the
        // recycled-view pool for view type 0 holds at most one page.
        pageItemCount = AppUtils.isTablet(getContext()) ? 8 : 6;
        animationDelay = pageItemCount * 50;
        getRecycledViewPool().setMaxRecycledViews(0, pageItemCount);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void animateVisibleItems(boolean visible) {

        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        int position = 0;
        FilterViewHolder vh;
        // The first visible position cancels out on both sides, so the loop visits pageItemCount +
        // 1 layout positions from the first visible one (positions 0..6 with 6 per page);
        // positions without a view holder are skipped.
        while ((position + layoutManager.findFirstVisibleItemPosition()) < layoutManager.findFirstVisibleItemPosition() + pageItemCount + 1) {
            vh = (FilterViewHolder) findViewHolderForLayoutPosition(position + layoutManager.findFirstVisibleItemPosition());
            if (vh != null) {
                float toX = (visible) ? 1 : 0;
                // Showing staggers first to last at 50 ms per item; hiding reverses it, e.g. with
                // 6 per page position 0 waits 300 ms and position 6 waits 0.
                long delay = (visible) ? position * 50 : animationDelay - (position * 50);
                if (delay < 0) delay = 0;
                ViewPropertyAnimator animator = vh.itemView.animate().scaleX(toX).scaleY(toX).setStartDelay(delay).setDuration(100);
                // On hide the first item has the longest delay and all durations are equal, so its
                // end action runs after every other item has scaled down.
                if (!visible && position == 0) animator.withEndAction(new HideEndAction(this));
                // delay for animation, last item -> first item
                animator.start();
            }
            position++;
        }
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Jumps without animation and does not notify the listener; refreshItems and onModeChanged add
     * that step.
     */
    public void resetToFirstPage() {
        scrollToPosition(0);
        currentPage = 0;
    }

    /**
     * After the adapter got new items: back to the first page, and the adapter is given the width
     * and the page again.
     */
    public void refreshItems() {
        resetToFirstPage();
        if (listener != null) {
            listener.setContainerWidth(getWidth());
            listener.setPage(currentPage);
        }
    }

    public int getAnimationDelayForLastItem() {
        return animationDelay;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Down resets the drag totals and returns false, so children still receive the press.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            totalScrollX = 0;
            touchStartX = e.getX();
            lastTouchX = e.getX();
            return false;
        } else if (e.getAction() == MotionEvent.ACTION_UP)
            return false;
        else if (Math.abs(lastTouchX - e.getX()) < touchSlop) return false;
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Snap distances use the width, so the listener is updated after every layout pass.
        if (listener != null) listener.setContainerWidth(getWidth());
    }

    @Override
    public void onModeChanged(int mode) {
        // Returning to page 0 before the adapter switches mode keeps the scroll position and the
        // reported page in agreement.
        currentPage = 0;
        scrollToPosition(currentPage);
        if (listener != null) {
            listener.setMode(mode);
            listener.setPage(currentPage);
        }
    }

    @Override
    public void onOverlayRecyclerOverlay() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returns true for every event, so this view consumes the whole gesture once it has
        // intercepted it.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {

            touching = false;
            // snapping
            if (scrollVelocity > 0) { // right
                currentPage++;
                // Rounds up so a partial last page counts: 20 items at 6 per row
                // gives maxPage 3.
                int maxPage = Math.max(0, (getAdapter().getItemCount() + FilterAdapter.ItemsPerRow - 1)/FilterAdapter.ItemsPerRow-1);
                // Already on the last page: the page is clamped and no snap scroll is issued.
                if (currentPage > maxPage) {
                    currentPage = maxPage;
                } else {
                    // Last item of the previous page; e.g. page 1 at 6 per row gives 5, and item 6
                    // opens the new page.
                    int lastItemIndex = currentPage * FilterAdapter.ItemsPerRow - 1;
                    int amount = 0;
                    if (listener != null) {
                        // The margin is the landscape variant when the adapter reports rotation 90
                        // or 270; it is added to half the width of the boundary items on each side
                        // and half the new row's width.
                        amount += (iaAdapter.getRotation() == 90 || iaAdapter.getRotation() == 270) ? itemMarginEndLand: itemMarginEnd;
                        amount += listener.getItemWidth(lastItemIndex)/2;
                        amount += listener.getItemWidth(currentPage * FilterAdapter.ItemsPerRow)/2;
                        amount += listener.getRowWidth(currentPage)/2;
                        // Leaving page 0 for a page that is not the last adds one more end margin.
                        if (currentPage - 1 == 0 && currentPage != maxPage)
                            amount += (iaAdapter.getRotation() == 90 || iaAdapter.getRotation() == 270) ? itemMarginEndLand: itemMarginEnd;
                    }
                    // E.g. width 1000, dragged 200 and amount 150 gives smoothScrollBy(650), so
                    // the total movement from the page start is 850.
                    smoothScrollBy(getWidth() - totalScrollX - amount, 0);

                }
            } else if (scrollVelocity < 0) { // left
                currentPage--;
                if (currentPage < 0) currentPage = 0;
                int lastItemIndex = currentPage * FilterAdapter.ItemsPerRow - 1;
                // Floor division: 20 items at 6 per row gives 2 here.
                int maxPage = getAdapter().getItemCount()/FilterAdapter.ItemsPerRow-1;
                // Landing on page 0 gives lastItemIndex -1, so the list scrolls back a full width
                // less the drag; e.g. width 1000 and totalScrollX -200 gives smoothScrollBy(-800).
                if (listener == null || lastItemIndex < 0) {
                    smoothScrollBy(-(getWidth() + totalScrollX), 0);
                } else {
                    int amount = 0;
                    if (listener != null) {
                        amount += (iaAdapter.getRotation() == 90 || iaAdapter.getRotation() == 270) ? itemMarginEndLand: itemMarginEnd;
                        amount += listener.getItemWidth(lastItemIndex)/2;
                        amount += listener.getItemWidth(currentPage * FilterAdapter.ItemsPerRow)/2;
                        amount += listener.getRowWidth(currentPage)/2;

                        // Coming back from page maxPage adds half of the first item's start
                        // margin.
                        if (currentPage+1 == maxPage)
                            amount += (iaAdapter.getRotation() == 90 || iaAdapter.getRotation() == 270) ? firstItemMarginStartLand/2: firstItemMarginStart/2;
                    }
                    smoothScrollBy(-(getWidth() + totalScrollX - amount), 0);
                }
            }
            // The page is reported on every release, even when it did not change.
            if (listener != null) listener.setPage(currentPage);
            requestLayout();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            // The first completely visible position is refreshed only when the first visible
            // position changes; setInstantActionListener scrolls back to it.
            int first = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
            if (firstVisiblePosition != first) {
                firstVisiblePosition = first;
                firstCompletelyVisiblePosition = ((LinearLayoutManager)getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            int last = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisiblePosition != last) {
                lastVisiblePosition = last;
                if (listener!=null) listener.onLastVisiblePositionChanged(lastVisiblePosition);
            }

            // A finger moving right gives a negative diffX and scrolls back; the running sum feeds
            // the snap on release.
            int diffX = (int) (touchStartX - e.getX());
            touchStartX = e.getX();
            scrollBy(diffX, 0);
            totalScrollX += diffX;
        }
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    public void setAnimationCallback(ActionCallback cb) {
        animationCallback = cb;
    }

    /**
     * Updates only the field: no scroll happens and the listener is not told.
     */
    public void setCurrentPage(int currentPage) {
        if (this.currentPage != currentPage) {
            int oldPage = this.currentPage;
            this.currentPage = currentPage;
            Log.i(TAG, "Current Page:"+this.currentPage);
        }
    }

    public void setIAAdapter(FilterAdapter iaAdapter) {
        // The snap code reads this adapter's rotation whenever a listener is set, so it relies on
        // this having been called first.
        this.iaAdapter = iaAdapter;
        setAdapter(iaAdapter);
    }

    public void setInstantActionListener(FilterAdapterControl listener) {
        this.listener = listener;
        if (iaAdapter != null) {
            // Restores the last recorded first completely visible position, which is 0 before any
            // drag, and only once an adapter has been set.
            getLayoutManager().scrollToPosition(firstCompletelyVisiblePosition);
            if (this.listener != null) listener.setContainerWidth(getWidth());
        }
    }
}
