package com.fennezo.editor.videostar.customui.wheel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * A half wheel of items (the camera screen's effect wheel). The wheel's centre is the middle of
 * the view's bottom edge; getWheelMidOffset() items fit on the upper half circle, from the left
 * edge over the top to the right edge. A horizontal drag turns the wheel, and on release it snaps
 * so that an item stands at the top; a tap selects the item under the finger. One adapter is
 * shown per mode: 0 video, 1 audio.
 */
public class WheelView extends View {
    private static final int MID_OFFSET = 5;
    /** Degrees between two neighbouring items. */
    private static final float ITEM_ANGLE = 180f / (MID_OFFSET - 1);

    private final ArrayList<WheelItem> items = new ArrayList<>();
    private final BoundsProvider boundsProvider = new RectBoundsProvider();
    private final Circle wheel = new Circle();
    private final Rect itemBounds = new Rect();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private WheelAdapter[] adapters = new WheelAdapter[2];
    private int currentMode;
    private int selectedItem = -1;
    /** How far the wheel is turned, in degrees: item i stands at the top when it is i * ITEM_ANGLE. */
    private float wheelAngle;
    private int rotationAngle;
    private SelectionListener listener;
    private float downX, lastX;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectionPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The number of items on the half wheel; lists are padded to it by their hosts.
     */
    public int getWheelMidOffset() {
        return MID_OFFSET;
    }

    public void setAdapters(WheelAdapter videoAdapter, WheelAdapter audioAdapter) {
        adapters = new WheelAdapter[]{videoAdapter, audioAdapter};
        layoutItems();
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
        selectedItem = -1;
        wheelAngle = 0;
        layoutItems();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Marks the item as selected and turns the wheel so that it stands at the top; -1 clears the
     * selection.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        if (position >= 0) {
            wheelAngle = clampAngle(position * ITEM_ANGLE);
        }
        layoutItems();
    }

    /**
     * The device's rotation (0, 90 or 270): the item icons are turned back by it so that they
     * stand upright for the user.
     */
    public void setRotationAngle(int angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setOnWheelItemChangedListener(SelectionListener listener) {
        this.listener = listener;
    }

    private WheelAdapter currentAdapter() {
        return currentMode >= 0 && currentMode < adapters.length ? adapters[currentMode] : null;
    }

    private float clampAngle(float angle) {
        WheelAdapter adapter = currentAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        float max = Math.max(0, (count - 1) * ITEM_ANGLE);
        return Math.max(0, Math.min(max, angle));
    }

    /**
     * Places one WheelItem per adapter position on the wheel for the current turn.
     */
    private void layoutItems() {
        items.clear();
        WheelAdapter adapter = currentAdapter();
        if (adapter != null) {
            float itemRadius = wheel.radius * 0.18f;
            float ringRadius = wheel.radius - itemRadius;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                WheelItem item = new WheelItem();
                item.index = i;
                // Screen angle from the wheel centre: 90 is straight up.
                item.startAngle = 90 + wheelAngle - i * ITEM_ANGLE;
                double rad = Math.toRadians(item.startAngle);
                item.circle = new Circle(wheel.x + (float) (ringRadius * Math.cos(rad)),
                        wheel.y - (float) (ringRadius * Math.sin(rad)), itemRadius);
                items.add(item);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        wheel.x = w / 2f;
        wheel.y = h;
        wheel.radius = Math.min(w / 2f, h);
        layoutItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        WheelAdapter adapter = currentAdapter();
        if (adapter == null) {
            return;
        }
        for (WheelItem item : items) {
            // Only the upper half circle is shown.
            if (item.startAngle < -ITEM_ANGLE / 2 || item.startAngle > 180 + ITEM_ANGLE / 2) {
                continue;
            }
            Drawable icon = adapter.getItemDrawable(item.index);
            String text = adapter.getItemText(item.index);
            Circle circle = item.getCircle();
            canvas.save();
            canvas.rotate(-rotationAngle, circle.getX(), circle.getY());
            if (icon != null) {
                boundsProvider.computeBounds(item, itemBounds);
                icon.setBounds(itemBounds);
                icon.draw(canvas);
            }
            if (text != null) {
                canvas.drawText(text, circle.getX(), circle.getY() + circle.getRadius() + textPaint.getTextSize(), textPaint);
            }
            if (item.index == selectedItem) {
                canvas.drawCircle(circle.getX(), circle.getY(), circle.getRadius(), selectionPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(event.getX() - downX) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    // Half a wheel width of drag turns the wheel by a quarter turn.
                    float degreesPerPixel = 90f / Math.max(1f, wheel.radius);
                    wheelAngle = clampAngle(wheelAngle + (lastX - event.getX()) * degreesPerPixel);
                    layoutItems();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    int top = Math.round(wheelAngle / ITEM_ANGLE);
                    wheelAngle = clampAngle(top * ITEM_ANGLE);
                    layoutItems();
                    if (listener != null) {
                        listener.onItemChanged(top);
                    }
                } else {
                    for (WheelItem item : items) {
                        if (item.getCircle().containsPoint(event.getX(), event.getY())) {
                            if (listener != null) {
                                listener.onItemSelected(item.index);
                            }
                            break;
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }
}
