/*
 * Hosts one centred RenderTextView2 and switches it between display and editing, routing touches
 * between it and the gesture detectors. onInterceptTouchEvent claims a touch when it lands on the
 * text, or while the text is selected or being edited. onTouchEvent then hands that touch to the
 * editor while editing, and to the scale and gesture detectors otherwise. The text's screen
 * rectangle and rotation are kept in a TextBounds built at first layout and refreshed by
 * notifyPositionChanged and notifyRotationChanged, which also report to the TransformListener.
 * Most getters and setters pass straight to the editor.
 */
package com.fennezo.editor.videostar.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar.R;

public class RenderTextView extends FrameLayout {
    private static final String TAG = RenderTextView.class.getSimpleName();
    RenderTextView2 editor;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    KeyboardListener keyboardListener;
    /**
     * Must be set before hideLines, notifyPositionChanged, notifyRotationChanged or a first touch
     * on unselected text, since all of them call it without a null check.
     */
    TransformListener positionListener;
    TextActionListener textChangeListener;

    /**
     * Touchable area in screen coordinates; it is null until the first onLayout, so getStartX,
     * getStartY and updateTouchRegion must wait for layout.
     */
    private TextBounds touchRegion;
    /**
     * Created at first layout, then refilled in place on each bounds update.
     */
    private RectF screenBounds;

    /**
     * Y set by setVerticalPosition and restored when editing ends.
     */
    private float startY;
    boolean scrolling = false;
    boolean editing = false;
    /**
     * True between enterEditMode and exitEditMode; setEditing reads it to decide whether to show
     * or hide the keyboard.
     */
    boolean active = false;
    boolean wasEdited = false;
    boolean textActivated = false;
    boolean moving = false;
    /**
     * Buffer for getLocationOnScreen, reused on every update.
     */
    private int[] location = new int[2];
    /**
     * While true, a press on unselected text is not intercepted.
     */
    private boolean playing = false;

    /**
     * Bottom margin reserved below the view in edit mode.
     */
    private int textModeBarHeight;
    private boolean intercepting = false;
    private int editingColor = 0;
    private float rotationOffset = 0;

    boolean ready = false;

    public RenderTextView(Context context) {
        this(context, null);
    }

    public RenderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        editor = new RenderTextView2(getContext());

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        // Quick scale (double tap then drag) is turned off, so the scale detector reacts only to
        // pinches.
        scaleDetector.setQuickScaleEnabled(false);

        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(editor, params);

        keyboardLayoutListener = new KeyboardLayoutListener(this);
        // Also re-registered in onAttachedToWindow and removed on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // The cast applies before the doubling: a dimension of 48.6 px becomes 48, then 96.
        textModeBarHeight = (int) this.getResources().getDimension(R.dimen.text_mode_bar_height) * 2;

        setBackgroundColor(Color.TRANSPARENT);

    }


    /** Sets the UI for text editing. */
    final void enterEditMode() {
        // editing is set directly here, not through setEditing, so no keyboard is shown and startY
        // is left alone; setY(0) moves the view to the top while the text is edited.
        active = true;
        setY(0);
        // Full height minus a bottom margin of textModeBarHeight; the width is the editor's
        // maximum.
        setLayoutSize(editor.getMaximumWidth(), LayoutParams.MATCH_PARENT, textModeBarHeight);
        editor.setEnabled(true);
        editor.refreshText();
        editing = true;
    }

    /** Sets the UI for text display and drawing. */
    final void exitEditMode() {
        // active is cleared before setEditing(false), so that call restores startY and sets
        // wasEdited but does not hide the keyboard.
        active = false;
        setLayoutSize(editor.getMaximumWidth(), editor.getMaximumHeight(), 0);
        setEditing(false);
        editor.setEnabled(false);
        editor.setWaitingForUpdate(true);
    }

    /** Pulls up the keyboard for text input. */
    private void showKeyboard() {
        // Focus comes first, since the input method attaches to the focused view.
        editor.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
    }


    public void hideLines() {
        editor.setDrawLines(false);
        positionListener.onVisible(false);
    }

    /**
     * Alters the text size of the text.
     *
     * @param amount Change in size.
     */
    public void changeTextSize(float amount) {
        if (textChangeListener != null) {
            textChangeListener.onModified();
        }
        // The size change is relative: a scaled size of 24 with amount 2 becomes 26. The listener
        // hears of it before the change.
        setTextSize((editor.getScaledTextSize() + amount));
        notifyPositionChanged();
    }

    /**
     * Sets the vertical position.
     *
     * @param y Vertical position.
     * @param clipHeight Unused.
     */
    public void setVerticalPosition(float y, float clipHeight) {
        // clipHeight is ignored; the Y is kept so it can be restored after editing.
        startY = y;
        setY(startY);
    }



 public void setLayoutSize(int width, int height, int bottomMargin) {
     // The parent must be a RelativeLayout, or this cast throws.
     RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
     params.width = width;
     params.height = height;
     params.bottomMargin = bottomMargin;


     setLayoutParams(params);
     requestLayout();
 }

    /**
     * Updates the touchable region of the textview.
     *
     * @param bounds Touchable region
     * @param rotation Rotated offset
     */
    public void updateTouchRegion(RectF bounds, float rotation) {
        touchRegion.setBounds(bounds, rotation);
    }

    /**
     * Sets the text model into the text editor; hides the view when it has no text.
     *
     * @param text Text model
     */
    public void setTextInfo(AudioFilter text) {
        // Empty or null text hides the view, but the model is still passed to the editor; nothing
        // here makes the view visible again.
        if (text == null || text.getText() == null || text.getText().equals("")) {
            setVisibility(INVISIBLE);
        }

        editor.setTextModel(text);
    }

    /**
     * Checks whether a touch event falls within the text bounds.
     *
     * @param event Event that indicates a touch event
     */
    public boolean isTouchingText(MotionEvent event) {
        // Uses raw coordinates because the touch region is in screen coordinates; returns false
        // before the first layout.
        return (touchRegion == null ? false : touchRegion
                .containsPoint((int) event.getRawX(), (int) event.getRawY()));
    }

    /**
     * Moves the text to x/y.
     *
     * @param x X position to move text to.
     * @param y Y position to move text to.
     */
    public void moveText(float x, float y) {
        if (textChangeListener != null) {
            textChangeListener.onModified();
        }

        editor.placeAt(x, y);
        notifyPositionChanged();
    }

    /**
     * Whether the text is selected.
     *
     * @return If text is selected
     */
    public boolean isTextSelected() {
        return editor.isDrawingLines();
    }

    public boolean isEditing() {
        return editing;
    }

    public void hideKeyboard() {
        // The editor leaves editing only when it holds text; the keyboard is hidden in either
        // case.
        if(! editor.getText().toString().equals("")) {
            editor.setEditing(false, false);
        }
        ((InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /** Reports the text's new position to the listener and updates the touch region. */
    public void notifyPositionChanged() {
        // The position is given in this view's parent coordinates: the editor's offset plus this
        // view's left and Y.
        positionListener.onNewPosition(editor.getX() + getLeft(), editor.getY() + getY(), editor.getWidth(), editor.getHeight());
        if(touchRegion != null) {
            editor.getLocationOnScreen(location);
            // The bounds use the editor's unrotated size; the rotation is passed separately to
            // TextBounds.
            screenBounds.set(location[0], location[1], location[0] + editor.getWidth(),
                    location[1] + editor.getHeight());
            touchRegion.setBounds(screenBounds, editor.getRotation());
        }
    }

    public void notifyRotationChanged() {
        positionListener.onRotation(editor.getRotation());
        if(touchRegion != null) {
            editor.getLocationOnScreen(location);
            screenBounds.set(location[0], location[1], location[0] + editor.getWidth(),
                    location[1] + editor.getHeight());
            touchRegion.setBounds(screenBounds, editor.getRotation());
        }
    }

    public void commitText() {
        editor.centerPosition();

    }

    public int getAlignment() {
        return editor.getAlignment();
    }

    public int getExportedHeight() {
        return editor.getExportedHeight();
    }

    public int getExportedWidth() {
        return editor.getExportedWidth();
    }

    public Typeface getFont() {
        return editor.getTypeface();
    }

    public int getFontIndex() {
        return editor.getFontIndex();
    }

    public float getLayoutHeight() {
        return editor.getLayoutHeight();
    }

    public float getLayoutWidth() {
        return editor.getLayoutWidth();
    }

    public float getStartX() {
        return touchRegion.minX();
    }

    public float getStartY() {
        return touchRegion.minY();
    }

    public String getText() {
        return editor.getText().toString();
    }

    public int getTextColor() {
        return editor.getTextColor();
    }

    public int getTextHeight() {
        return editor.getTextHeight();
    }

    public float getTextRotation() {
        return editor.getRotation();
    }

    public float getTextSize() {
        return editor.getScaledTextSize();
    }

    public int getTextWidth() {
        return editor.getTextWidth();
    }

    public int getXOffset() {
        return (int) editor.getXPosition();
    }

    public int getYOffset() {
        return (int) editor.getYPosition();
    }

    public void refreshLayout() {
        editor.clearText();
    }

    public void redraw() {
        editor.resetTextSize();
    }

    public Bitmap getTextBitmap() {
        return editor.renderToBitmap();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the listener from being added twice, since the constructor already
        // registered it.
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        intercepting = false;

        // && binds tighter than ||, so a touch is intercepted when it is a press on the text while
        // neither editing nor playing, or any event while the text is selected or being edited,
        // even one outside the text.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchingText(event) && !editing && !playing ||
                isTextSelected() || editing) {
            intercepting = true;
        }
        // The editor is told the result of every call.
        editor.setIntercept(intercepting);
        return intercepting;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Built once from the editor's screen rectangle at first layout; later changes go through
        // the notify methods.
        if (touchRegion == null) {
            editor.getLocationOnScreen(location);
            screenBounds = new RectF(location[0], location[1], location[0] + editor.getWidth(),
                    location[1] + editor.getHeight());
            touchRegion = new TextBounds(this, screenBounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = false;

        if (intercepting) {
            boolean touch = isTouchingText(event);
            // For unselected text, a press on it starts a move and reports the text visible. A
            // press elsewhere returns false, so no further events of that gesture arrive here.
            if(! isTextSelected()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(touch) {
                        if (moving == false) {
                            moving = true;
                            positionListener.onVisible(true);
                        }
                    } else {
                        return isHandled;
                    }
                }
            } else {
                // For selected text, touching it marks a move without another visibility report.
                if(touch) {
                    if (moving == false) {
                        moving = true;
                    }
                }
            }
            // Lifting the finger ends the move.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                moving = false;
            }

            if (editing) {
                // While editing, the editor's own touch handling decides the result.
                isHandled = editor.onTouchEvent(event);
            } else {
                // The scale detector sees every event; scrolling is cleared on ACTION_UP before
                // the check, so the up event still reaches the gesture detector.
                scaleDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrolling = false;
                }
                if (!scrolling) {
                    gestureDetector.onTouchEvent(event);
                }
                // Outside editing, each intercepted event is consumed.
                isHandled = true;
            }
        }
        return isHandled;
    }

    public void setAlignment(int align) {
        editor.setAlignment(align);
    }

    public void setColor(int color) {
        editor.setTextColor(color);
    }

    public void setDrawLines(boolean selected) {
        // Ignored while editing; deselecting also clears textActivated.
        if (editing == false) {
            editor.setDrawLines(selected);
            if (selected == false) {
                textActivated = false;
            }
        }
    }

    /**
     * Sets editing mode.
     *
     * @param isEditing If edit mode is enabled.
     */
    public void setEditing(boolean isEditing) {
        // Acts only on a real change, refreshing the editor's text before and after.
        if(editing != isEditing) {
            editing = isEditing;
            editor.refreshText();
            if (editing == true) {
                // The keyboard opens only when edit mode was not entered through enterEditMode.
                if (active == false) {
                    showKeyboard();
                    editor.setEditing(true, false);
                }
            } else {
                // Leaving editing restores the saved Y, hides the keyboard only while still in
                // edit mode, and marks the text as edited.
                setY(startY);
                if (active == true) {
                    hideKeyboard();
                }
                wasEdited = true;
            }
            editor.refreshText();
        }
    }

    public void setEditingColor(int color) {
        editingColor = color;
    }


    public void setFont(Typeface font) {
        editor.setTypeface(font);
        editor.setIncludeFontPadding(true);
    }

    public void setFontIndex(int index) {
        editor.setFontIndex(index);
    }

    public void setKeyboardEvents(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void setMaximumHeight(int newHeight) {
        editor.setMaximumHeight(newHeight);
    }

    public void setMaximumWidth(int newWidth) {
        editor.setMaximumWidth(newWidth);
    }

    public void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public void setPositionEvents(TransformListener listener) {
        positionListener = listener;
    }

    public void setText(String customText) {
        editor.setText(customText);
        invalidate();
    }

    public void setTextActivated(boolean isActive) {
        textActivated = isActive;
    }

    public void setTextCallback(TextCallback callback) {
        editor.setTextCallback(callback);
    }

    public void setTextChangeEvents(TextActionListener listener) {
        textChangeListener = listener;
    }

    public void setTextRotation(float degrees) {
        // The listener is notified before the rotation changes.
        if (textChangeListener != null) {
            textChangeListener.onModified();
        }

        editor.setRotation(degrees);
        notifyRotationChanged();
    }

    public void setTextRotationOffset(float offset) {
        editor.setTextRotationOffset(offset);
        notifyRotationChanged();
    }

    public void setTextSize(float size) {
        editor.setTextSize(size);
    }
}
