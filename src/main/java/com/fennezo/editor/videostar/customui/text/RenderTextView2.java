/*
 * The view switches between editing, where the EditText draws itself, and display, where each draw
 * rebuilds a StaticLayout, shrinks text to maximumHeight when no border is drawn and clamps the
 * view inside maximumWidth by maximumHeight. Entering editing saves text, centre, size, rotation
 * and style, then shows the text unrotated at default size in the middle of the area. Leaving puts
 * size and position back and, on request, text and style. setTextModel, onLayout and onDraw
 * cooperate through pending flags, and onLayout and onDraw report to the TextCallback through
 * finishedUpdateLayout.
 */
package com.fennezo.editor.videostar.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnevex.multimedia.core.AudioFilter;
import com.fennezo.editor.videostar.R;

/**
 * Editable text view that, outside editing, draws its text through a StaticLayout as wide as the
 * AudioFilter's layout width. While a model is attached, changes to text, size, position, rotation,
 * colour, alignment and font are written back into it.
 */
public class RenderTextView2 extends AppCompatEditText {
    private final static String logTag = RenderTextView2.class.getSimpleName();

    /**
     * pendingPositionRestore makes the next onLayout move the view to the model's x and y;
     * pendingInvalidate and waitingForUpdate are armed together by setWaitingForUpdate and
     * consumed in onDraw.
     */
    private boolean drawLines, editing, intercept, pendingInvalidate, pendingPositionRestore, waitingForUpdate;

    /**
     * alignment codes are 0 start, 1 centre and 2 end, with -1 for none set; maximumWidth and
     * maximumHeight stay -1 until set, and the layout and exported sizes are filled only by
     * renderToBitmap.
     */
    private int alignment, exportedHeight, exportedWidth, fontIndex, layoutHeight, layoutWidth,
            maximumHeight, maximumWidth, savedAlignment, savedFontIndex,
            savedTextColor;

    /**
     * The saved values are captured when editing starts; savedX and savedY are the view's centre,
     * with -1 meaning no position, and savedTextSize is in pixels.
     */
    private float rotation, savedTextSize, savedX, savedY, savedRotation;

    private Rect textBounds;

    private AudioFilter textModel;
    private TextCallback textCallback;

    private StaticLayout staticLayout;

    /**
     * Pixel size that resetTextSize restores.
     */
    private float defaultTextSize;

    /**
     * Dash length, stroke width and gap of the dashed border, in pixels.
     */
    private final float strokeLineHeight;
    private final float strokeLineWidth;
    private final float strokeLinePadding;

    private Typeface savedTypeface;
    private String savedText;

    /**
     * 48 px at a scaledDensity of 3 gives 16 sp.
     */
    public static float pxToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public RenderTextView2(Context context) {
        this(context, null);
    }

    public RenderTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        pendingInvalidate = false;
        maximumHeight = -1;
        maximumWidth = -1;
        drawLines = false;
        editing = false;
        savedTextSize = -1;
        savedX = -1;
        savedY = -1;
        savedRotation = 0;
        waitingForUpdate = false;
        pendingPositionRestore = false;
        alignment = -1;
        rotation = 0;
        savedAlignment = -1;
        savedTypeface = null;
        savedFontIndex = 0;
        fontIndex = 0;
        savedTextColor = 0;
        savedText = null;
        intercept = false;
        textBounds = new Rect();
        staticLayout = null;

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setBackground(null);
        setEnabled(false);
        setIncludeFontPadding(true);
        setLineSpacing(0, 1);
        setTextColor(getResources().getColorStateList(R.color.text_color));
        defaultTextSize = getResources().getDimension(R.dimen.text_mode_default_text_size);
        strokeLineHeight = getResources().getDimension(R.dimen.text_mode_stroke_line_height);
        strokeLineWidth = getResources().getDimension(R.dimen.text_mode_stroke_line_width);
        strokeLinePadding = getResources().getDimension(R.dimen.text_mode_stroke_line_padding);
        getPaint().setStrokeWidth(strokeLineWidth);
        drawLines = true;
        // Runs before any model is attached, so nothing is written to a model.
        setText("");
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addTextChangedListener(new TextChangeWatcher(this));
        setPadding(0, 0, 0, 0);
    }

    /**
     * Applies a pixel size through the sp setter, which keeps its own limits. A larger size that
     * would overflow maximumHeight is scaled by the room left over the laid-out height: 60 px with
     * a 900 px layout, no padding and a 600 px maximum is requested as 40 px. Any other size is
     * passed on only at 16 sp or more.
     */
    private void fitTextSize(float savedTextSize) {
        float scaledTxtSize = pxToSp(getContext(), savedTextSize);
        if (scaledTxtSize > getScaledTextSize() && !fitsWithinHeight(null, scaledTxtSize)) {
            TextPaint textPaint = new TextPaint(getPaint());
            textPaint.setTextSize(savedTextSize);
            int viewWidth = ((View) getParent()).getWidth();
            StaticLayout staticLayout = new StaticLayout(getText(), textPaint,
                    viewWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                    1.0f, true);
            int totalPadding = getPaddingBottom() + getPaddingTop();
            if (staticLayout.getHeight() + totalPadding > maximumHeight) {
                int totalHeight = staticLayout.getHeight() + totalPadding;
                int boundHeight = maximumHeight - totalPadding;
                float boundToTotal = (1.0f * ((float) boundHeight / (float) totalHeight));
                setTextSize(pxToSp(getContext(), savedTextSize * boundToTotal));
            } else {
                setTextSize(pxToSp(getContext(), savedTextSize));
            }
        } else if (scaledTxtSize >= 16)
            setTextSize(pxToSp(getContext(), savedTextSize));
    }

    /**
     * Null text means the current text and size 0 the current sp size, converted back to pixels
     * for measuring at the parent's width. The fit is strict, and with maximumHeight at -1, or
     * when measuring throws, for example with no parent, the text counts as fitting.
     */
    private boolean fitsWithinHeight(CharSequence txt, float savedTextSize) {
        txt = (txt == null) ? getText().toString() : txt;
        savedTextSize = (savedTextSize == 0) ? getScaledTextSize() : savedTextSize;
        TextPaint textPaint = new TextPaint(getPaint());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, savedTextSize, getContext().getResources().getDisplayMetrics()));
        try {
            int viewWidth = ((View) getParent()).getWidth();
            StaticLayout staticLayout = new StaticLayout(txt, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), 1.0f, true);
            float totalPadding = getPaddingBottom() + getPaddingTop();
            float totalHeight = staticLayout.getHeight() + totalPadding;
            if (maximumHeight != -1) {
                return totalHeight < maximumHeight;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Called before each draw outside editing; the paint takes the model's colour, and without a
     * model the layout width is 0.
     */
    private void updateLayout() {
        TextPaint textPaint = getPaint();
        if (textModel != null && textPaint.getColor() != textModel.getTextColor())
            textPaint.setColor(textModel.getTextColor());
        Layout.Alignment txtAlignment = Layout.Alignment.ALIGN_CENTER;
        // Any other code, including -1, keeps centre alignment.
        switch (alignment) {
            case 0:
                txtAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                txtAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                txtAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        int width = (textModel != null) ? (int) textModel.getLayoutWidth() : 0;
        staticLayout = new StaticLayout(getText().toString(), textPaint, width,
                txtAlignment, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
    }

    /**
     * Scales by maximumHeight over the laid-out height: 800 px of layout against a 600 px maximum
     * turns 40 sp into 30 sp. With maximumHeight at -1 the ratio is negative, and the sp setter
     * ignores that as it ignores any result under 16 sp.
     */
    public void shrinkTextToHeight() {
        StaticLayout layout = new StaticLayout(getText(), getPaint(), getWidth(),
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                1.0F, true);
        int padding = getPaddingBottom() + getPaddingTop();
        if (padding + layout.getHeight() > this.maximumHeight) {
            int totalHeight = layout.getHeight() + padding;
            int maxHeight = this.maximumHeight;
            float ratio = (float) maxHeight / totalHeight;
            setTextSize(ratio * getScaledTextSize());
        }
    }

    /**
     * Takes a centre point and sets a top-left corner clamped between 0 and the maximum minus the
     * size: with a 200 px wide view and a 1080 px maximum, posX 1050 gives x 880 and posX 50 gives
     * 0. Before the first layout the width is 0, so the measured width of the hint string is used
     * instead.
     */
    public void placeAt(float posX, float posY) {
        float savedX, savedY;
        int width = getWidth();

        if (width == 0) {
            String hint = getContext().getString(R.string.text_hint_text);
            getPaint().getTextBounds(hint, 0, hint.length(), this.textBounds);
            width = this.textBounds.width();
        }
        savedX = (posX - width / 2 <= 0) ? 0
                : ((posX + width / 2 >= this.maximumWidth) ? (this.maximumWidth - width)
                : (posX - width / 2));
        savedY = posY - getHeight() / 2 <= 0 ? 0
                : ((posY + getHeight() / 2 >= this.maximumHeight) ? (this.maximumHeight - getHeight())
                : (posY - getHeight() / 2));
        setX(savedX);
        setY(savedY);
    }

    /**
     * Null detaches the model before clearing, so the cleared text and reset size go into no
     * model; passing the attached model again does nothing.
     */
    public void setTextModel(AudioFilter model) {
        if (model == null) {
            this.textModel = null;
            clearText();
            resetTextSize();
        } else if (this.textModel != model) {
            // Assigned first so the setters below write into the new model; each value goes back
            // after the view's own adjustments, so a rotation of 10 is stored back as 0.
            this.textModel = model;
            this.pendingPositionRestore = true;
            if (this.textCallback != null)
                setTypeface(this.textCallback.getFont(model.getFontIndex()));
            if (!getText().toString().equals(model.getText()))
                setText(model.getText());
            setTextSize(model.getTextSize());
            this.savedRotation = model.getRotation();
            setRotation(model.getRotation());
            setFontIndex(model.getFontIndex());
            // setAlignment skips unchanged codes, so resetting here makes it always apply the
            // model's code.
            this.alignment = -1;
            setAlignment(model.getAlignment());
            setTextColor(model.getTextColor());
            requestLayout();
            invalidate();
        }
    }

    /**
     * Calls that match the current state are ignored; textCallback must be set before editing is
     * enabled.
     */
    public void setEditing(boolean enabled, boolean restore) {
        if (this.editing != enabled) {
            if (enabled) {
                this.savedTextSize = getTextSize();
                // With empty text the saved centre is the middle of the maximum area, otherwise
                // the view's current centre.
                if (getText().toString().equals("")) {
                    this.savedX = (this.maximumWidth / 2);
                    this.savedY = (this.maximumHeight / 2);
                } else {
                    this.savedX = (getX() + getWidth() / 2);
                    this.savedY = (getY() + getHeight() / 2);
                }
                this.savedRotation = getRotation();
                this.savedAlignment = this.alignment;
                this.savedTextColor = getTextColor();
                this.savedTypeface = getTypeface();
                this.savedFontIndex = this.fontIndex;
                this.savedText = getText().toString();
                setRotation(0);
                resetTextSize();
                centerPosition();
                this.textCallback.updateEditing();
            } else {
                if(restore)
                    setText(this.savedText);
                if(savedTextSize == -1)
                    savedTextSize = getTextSize();
                fitTextSize(savedTextSize);
                if(this.savedX > -1 && this.savedY > -1)
                    placeAt(this.savedX, this.savedY);
                // Emptied text forgets its centre, so a pending update in onDraw does not place
                // it.
                if(getText().toString().equals(""))
                {
                    savedX = -1;
                    savedY = -1;
                }
                // savedRotation came from getRotation, so it is already the snapped angle.
                setRotation(this.savedRotation);
                // With restore set, the style captured on entry is put back; the text was already
                // put back above, replacing anything typed during editing.
                if(restore)
                {
                    setAlignment(this.savedAlignment);
                    setTextColor(this.savedTextColor);
                    setTypeface(this.savedTypeface);
                    setFontIndex(this.savedFontIndex);
                }
            }
            this.editing = enabled;
        }
    }

    /**
     * Passing the current coordinates back through setX and setY copies them into the model.
     */
    public void refreshPosition()
    {
        setX(getX());
        setY(getY());
        requestLayout();
    }

    /**
     * Setting the same text again goes through the overridden setText, writing it into the model.
     */
    public void refreshText()
    {
        setText(getText());
    }

    public boolean isDrawingLines()
    {
        return this.drawLines;
    }

    /**
     * Events never reach onTouchEvent; they are reported handled while editing and unhandled
     * otherwise.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return this.editing;
    }

    public boolean isEditing()
    {
        return this.editing;
    }

    public void centerPosition()
    {
        placeAt(this.maximumWidth / 2, this.maximumHeight / 2);
    }

    public void clearText()
    {
        if (!getText().toString().equals("")) {
            setText("");
        }
    }

    public int getAlignment()
    {
        return this.alignment;
    }

    public int getExportedHeight()
    {
        return this.exportedHeight;
    }

    public int getExportedWidth()
    {
        return this.exportedWidth;
    }

    public int getFontIndex()
    {
        return this.fontIndex;
    }

    public float getLayoutHeight()
    {
        return this.layoutHeight;
    }

    public float getLayoutWidth()
    {
        return this.layoutWidth;
    }

    public int getMaximumHeight()
    {
        return this.maximumHeight;
    }

    public int getMaximumWidth()
    {
        return this.maximumWidth;
    }

    /**
     * Pixels over scaledDensity, giving sp, the unit the float setTextSize takes.
     */
    public float getScaledTextSize()
    {
        return getPaint().getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    public int getTextColor()
    {
        return getTextColors().getDefaultColor();
    }

    public int getTextHeight()
    {
        return getHeight();
    }

    public int getTextWidth()
    {
        return getWidth();
    }

    public float getXPosition()
    {
        return getX();
    }

    public float getYPosition()
    {
        return getY();
    }

    /**
     * Works in pixels through the two-argument setter, so neither the sp limits nor a model write
     * apply.
     */
    public void resetTextSize()
    {
        if (getTextSize() != this.defaultTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize);
        }
    }

    /**
     * Needs an attached model and hides the view. The text is laid out at the model's layout
     * width, drawn into a bitmap and rotated about its centre by the model's rotation; the layout
     * sizes keep the unrotated size and the exported sizes the rotated one, so a 200 by 100 layout
     * at 90 degrees exports as 100 by 200.
     */
    public Bitmap renderToBitmap()
    {
        setVisibility(GONE);
        TextPaint textPaint = getPaint();
        if (textPaint.getColor() != this.textModel.getTextColor()) {
            textPaint.setColor(this.textModel.getTextColor());
        }
        Layout.Alignment txtAlignment = Layout.Alignment.ALIGN_CENTER;
        switch (this.alignment) {
            case 0:
                txtAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                txtAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                txtAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        int width = (textModel != null) ? (int) textModel.getLayoutWidth() : 0;
        StaticLayout staticLayout = new StaticLayout(getText().toString(), textPaint, width,
                txtAlignment, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        int staticHeight = staticLayout.getHeight();
        int staticWidth = staticLayout.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(staticWidth, staticHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        staticLayout.draw(canvas);
        Rect bounds = new Rect(0, 0, staticWidth, staticHeight);
        Matrix matrix = new Matrix();
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        matrix.setRotate(this.textModel.getRotation(), centerX, centerY);
        this.layoutWidth = staticWidth;
        this.layoutHeight = staticHeight;
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        matrix.reset();
        this.exportedWidth = rotatedBitmap.getWidth();
        this.exportedHeight = rotatedBitmap.getHeight();
        return rotatedBitmap;
    }

    protected void onDraw(Canvas canvas)
    {
        if (this.editing)
        {
            super.onDraw(canvas);
        }
        else
        {
            updateLayout();
            staticLayout.draw(canvas);
        }
        if (this.drawLines) {
            // dashed border along the four edges of the view
            int previousColor = getPaint().getColor();
            getPaint().setColor(Color.WHITE);
            float y = 0;
            // Each dash is strokeLineHeight long and starts strokeLineHeight plus
            // strokeLinePadding after the last, so with 10 and 5 dashes start at 0, 15 and 30; the
            // other three edges truncate each offset to int.
            while (y < canvas.getHeight())
            {
                canvas.drawLine(0, y, 0, y + strokeLineHeight, getPaint());
                y = strokeLineHeight + (strokeLinePadding + y);
            }
            int offset = 0;
            while (offset < canvas.getWidth())
            {
                canvas.drawLine(offset, 0, offset + strokeLineHeight, 0, getPaint());
                offset = (int) ((int) (offset + strokeLinePadding) + strokeLineHeight);
            }
            offset = 0;
            while (offset < canvas.getHeight())
            {
                canvas.drawLine(canvas.getWidth(), offset, canvas.getWidth(), strokeLineHeight + offset, getPaint());
                offset = (int) ((int) (offset + strokeLinePadding) + strokeLineHeight);
            }
            offset = 0;
            while (offset < canvas.getWidth())
            {
                canvas.drawLine(offset, canvas.getHeight(), strokeLineHeight + offset, canvas.getHeight(), getPaint());
                offset = (int) ((int) (offset + strokeLinePadding) + strokeLineHeight);
            }
            getPaint().setColor(previousColor);
        }
        else if (!this.editing) {
            // Runs on each draw outside editing while no border is drawn.
            shrinkTextToHeight();
        }
        // While a maximum is still -1 the computed position is negative, and setX or setY turns it
        // into 0.
        if (getY() < 0) {
            setY(0);
        } else if (getY() + getHeight() > maximumHeight) {
            setY(maximumHeight - getHeight());
        }

        if (getX() < 0) {
            setX(0);
        } else if ((getX() + getWidth()) > maximumWidth) {
            setX(maximumWidth - getWidth());
        }

        // The first draw after setWaitingForUpdate only requests another draw; the next places the
        // text at its saved centre and calls finishedUpdateLayout.
        if (pendingInvalidate) {
            invalidate();
            pendingInvalidate = false;
        } else if (waitingForUpdate) {
            if(savedX>-1 && savedY>-1)
                placeAt(savedX,savedY);
            textCallback.finishedUpdateLayout();
            waitingForUpdate = false;
        }
    }

    /**
     * With a model attached, every layout writes the view's size into it and calls
     * finishedUpdateLayout, so textCallback must be set by then.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.textModel == null) return;
        textModel.setWidth(getTextWidth());
        textModel.setHeight(getTextHeight());
        if(this.pendingPositionRestore)
        {
            setX(this.textModel.getX());
            setY(this.textModel.getY());
            this.pendingPositionRestore = false;
        }
        this.textCallback.finishedUpdateLayout();
        // A mismatch is settled in favour of the view: setX and setY write its position into the
        // model without moving it.
        if(textModel.getX() != getX())
            setX(getX());
        if(textModel.getY() != getY())
            setY(getY());
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Codes 0 and 2 map to text start and end and any other code to centre, but the raw code is
     * stored and written to the model.
     */
    public void setAlignment(int alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            int textAlignment = TEXT_ALIGNMENT_CENTER;
            switch (alignment) {
                case 0:
                    textAlignment = TEXT_ALIGNMENT_TEXT_START;
                    break;
                case 2:
                    textAlignment = TEXT_ALIGNMENT_TEXT_END;
                    break;
            }
            setTextAlignment(textAlignment);
            refreshText();
            if (this.textModel == null) return;
            this.textModel.setAlignment(this.alignment);
        }
    }

    public void setDrawLines(boolean drawLines)
    {
        if (this.drawLines != drawLines) {
            this.drawLines = drawLines;
            invalidate();
        }
    }

    /**
     * Stores the index only; the typeface is set separately.
     */
    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
        if (this.textModel == null) return;
        this.textModel.setFontIndex(fontIndex);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    /**
     * The field keeps the requested angle while the view and model get the snapped one: 10, -10
     * and 350 become 0, and -20 stays -20.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        if ((Math.abs(rotation) < 15.0F) || (Math.abs(rotation) > 345.0F)) {
            rotation = 0.0F;
        }
        super.setRotation(rotation);
        if (this.textModel == null) {
            return;
        }
        this.textModel.setRotation(rotation);
    }

    /**
     * The other setText overloads end here, so text set from code reaches the model; during the
     * TextView constructor textModel is still null.
     */
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (this.textModel == null) return;
        this.textModel.setText(text.toString());
    }

    public void setTextCallback(TextCallback textCallback)
    {
        this.textCallback = textCallback;
    }

    public void setTextColor(int color) {
        super.setTextColor(color);
        if (this.textModel == null) return;
        this.textModel.setTextColor(color);
    }

    /**
     * Works from the unsnapped stored angle: rotation 30 with offset 20 gives 10, shown as 0 but
     * kept as 10 for the next offset.
     */
    public void setTextRotationOffset(float offset) {
        setRotation((this.rotation - offset) % 360.0F);
    }

    /**
     * Size in sp. A larger size is taken only if the text still fits maximumHeight, and sizes
     * under 16 sp or equal to the current one are skipped; the model gets the size read back from
     * the paint.
     */
    public void setTextSize(float size) {
        if ((size <= getScaledTextSize()) || (fitsWithinHeight(null, size))) {
            if ((size >= 16) && (getScaledTextSize() != size)) {
                super.setTextSize(size);
                if (this.textModel == null) return;
                this.textModel.setTextSize(getScaledTextSize());
            }
        }
    }

    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    public void setTypeface(Typeface typeface) {
        if (getTypeface() != typeface) {
            super.setTypeface(typeface);
        }
    }


    /**
     * onDraw handles the wait on the second draw after this call.
     */
    public void setWaitingForUpdate(boolean waitingForUpdate) {
        this.waitingForUpdate = waitingForUpdate;
        this.pendingInvalidate = true;
    }

    /**
     * Negative values become 0, and the view moves only on a change while the model is written on
     * every call; setY works the same way.
     */
    public void setX(float x) {
        if (x < 0) {
            x = 0.0F;
        }
        if (getX() != x) {
            super.setX(x);
        }
        if (this.textModel == null) {
            return;
        }
        this.textModel.setX(x);
    }

    public void setY(float y) {
        if (y < 0) {
            y = 0.0F;
        }
        if (getY() != y) {
            super.setY(y);
        }
        if (this.textModel == null) {
            return;
        }
        this.textModel.setY(y);
    }
}
