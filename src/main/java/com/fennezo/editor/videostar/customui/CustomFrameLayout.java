package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.encoder.PickerOption;

/**
 * Root of the camera screen: the camera page with two side panes laid over it, the resolution
 * pane (left_pane, page 0) to the left and the theme pane (right_pane, page 2) to the right. A
 * horizontal drag pulls a pane in and on release it settles on the nearest page; openThemePane and
 * closePane do the same in code. Every touch also goes to the screen's gesture listener
 * (setScaleDetector), which may drag the panes through startDragging and dragBy.
 */
public class CustomFrameLayout extends FrameLayout {
    private static final int PAGE_RESOLUTION = 0;
    private static final int PAGE_CAMERA = 1;
    private static final int PAGE_THEME = 2;
    private static final int SETTLE_DURATION = 250;

    private final int touchSlop;
    private final Rect hitRect = new Rect();
    private GestureDetector gestureDetector;
    private PaneChangesListener paneChangesListener;
    private PickerOption previewCallback;
    private View interceptIAView;
    private View topParent;
    private View indicatorView;
    private int currentPage = PAGE_CAMERA;
    /**
     * How far the panes are pulled in, in pixels: 0 on the camera page, +width with the resolution
     * pane fully in, -width with the theme pane fully in.
     */
    private float paneOffset;
    private boolean lockLayout;
    private boolean dragging;
    private boolean touchOnTarget;
    /** The current drag is this view's own sideways drag, not the gesture listener's. */
    private boolean horizontalDrag;
    private float downX;
    private float lastX;

    public CustomFrameLayout(Context context) {
        this(context, null);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScaleDetector(GestureDetector.OnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    public void setPaneChangesListener(PaneChangesListener listener) {
        paneChangesListener = listener;
    }

    public void setPreviewCallback(PickerOption previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * While locked (recording, pinching) the panes cannot be dragged.
     */
    public void setLockLayout(boolean lock) {
        lockLayout = lock;
    }

    /**
     * The effect list scrolls sideways itself: drags that start on it do not move the panes.
     */
    public void setInterceptIAView(View view) {
        interceptIAView = view;
    }

    /**
     * Touches that start on these views (the top bar and the flavour indicator) are left to them.
     */
    public void setTouchTargets(View topParent, View indicatorView) {
        this.topParent = topParent;
        this.indicatorView = indicatorView;
    }

    public boolean isPaneOpen() {
        return currentPage != PAGE_CAMERA;
    }

    public void openThemePane() {
        settleTo(PAGE_THEME, true);
    }

    public void closePane() {
        settleTo(PAGE_CAMERA, true);
    }

    /**
     * Back to the camera page at once.
     */
    public void resetLayout() {
        dragging = false;
        settleTo(PAGE_CAMERA, false);
    }

    /**
     * Places the panes again for the current size, once the next layout pass has run.
     */
    public void refreshLayout() {
        View rightPane = findViewById(R.id.right_pane);
        if (rightPane != null) {
            post(new ViewLayoutRequester(this, rightPane));
        }
        applyOffset();
    }

    /**
     * The theme hint: the theme pane peeks in by a quarter of the width and slides back.
     */
    public void c() {
        final View rightPane = findViewById(R.id.right_pane);
        if (rightPane == null || currentPage != PAGE_CAMERA) {
            return;
        }
        rightPane.animate().translationX(getWidth() * 0.75f).setDuration(SETTLE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        rightPane.animate().translationX(getWidth()).setDuration(SETTLE_DURATION).start();
                    }
                }).start();
    }

    public boolean isDragging() {
        return dragging;
    }

    public void startDragging() {
        if (!lockLayout) {
            dragging = true;
        }
    }

    /**
     * Moves the panes by delta pixels during a drag: positive pulls the resolution pane in (or
     * pushes the theme pane out). Returns whether the drag was taken.
     */
    public boolean dragBy(int delta) {
        if (!dragging || lockLayout) {
            return false;
        }
        paneOffset = Math.max(-getWidth(), Math.min(getWidth(), paneOffset + delta));
        applyOffset();
        return true;
    }

    public void release() {
        gestureDetector = null;
        paneChangesListener = null;
        previewCallback = null;
        interceptIAView = null;
        topParent = null;
        indicatorView = null;
    }

    private boolean isOn(View view, MotionEvent ev) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        int[] own = new int[2];
        view.getLocationOnScreen(location);
        getLocationOnScreen(own);
        hitRect.set(location[0] - own[0], location[1] - own[1],
                location[0] - own[0] + view.getWidth(), location[1] - own[1] + view.getHeight());
        return hitRect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOnTarget = isOn(interceptIAView, ev) || isOn(topParent, ev) || isOn(indicatorView, ev);
            downX = lastX = ev.getX();
            horizontalDrag = false;
        }
        if (gestureDetector != null && !touchOnTarget && !horizontalDrag) {
            gestureDetector.onTouchEvent(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            horizontalDrag = false;
            if (dragging) {
                dragging = false;
                settleToNearest();
            }
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !touchOnTarget && !lockLayout
                && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            horizontalDrag = true;
            lastX = ev.getX();
            return true;
        }
        return horizontalDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && horizontalDrag) {
            dragBy((int) (ev.getX() - lastX));
            lastX = ev.getX();
        }
        return dragging || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private void settleToNearest() {
        if (paneOffset > getWidth() / 2f) {
            settleTo(PAGE_RESOLUTION, true);
        } else if (paneOffset < -getWidth() / 2f) {
            settleTo(PAGE_THEME, true);
        } else {
            settleTo(PAGE_CAMERA, true);
        }
    }

    /**
     * Moves the panes to the page and tells the listener the page, and whether a pane is now open.
     * The live preview on the theme pane draws continuously only while that pane is open.
     */
    private void settleTo(int page, boolean animate) {
        paneOffset = page == PAGE_RESOLUTION ? getWidth() : page == PAGE_THEME ? -getWidth() : 0;
        if (animate) {
            animatePanes();
        } else {
            applyOffset();
        }
        boolean changed = page != currentPage;
        currentPage = page;
        if (previewCallback != null) {
            previewCallback.setPaused(page != PAGE_THEME);
            if (page == PAGE_THEME) {
                previewCallback.startRendering();
            } else {
                previewCallback.stopRendering();
            }
        }
        if (changed && paneChangesListener != null) {
            paneChangesListener.onPageChanged(page);
            paneChangesListener.onPaneOpened(page != PAGE_CAMERA);
        }
    }

    private void applyOffset() {
        View leftPane = findViewById(R.id.left_pane);
        View rightPane = findViewById(R.id.right_pane);
        if (leftPane != null) {
            leftPane.setTranslationX(paneOffset - getWidth());
        }
        if (rightPane != null) {
            rightPane.setTranslationX(getWidth() + paneOffset);
        }
    }

    private void animatePanes() {
        View leftPane = findViewById(R.id.left_pane);
        View rightPane = findViewById(R.id.right_pane);
        if (leftPane != null) {
            leftPane.animate().translationX(paneOffset - getWidth()).setDuration(SETTLE_DURATION).start();
        }
        if (rightPane != null) {
            rightPane.animate().translationX(getWidth() + paneOffset).setDuration(SETTLE_DURATION).start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            paneOffset = currentPage == PAGE_RESOLUTION ? getWidth() : currentPage == PAGE_THEME ? -getWidth() : 0;
            applyOffset();
        }
    }
}
