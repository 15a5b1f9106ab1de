/*
 * Shows a dimming layer over the whole screen with a rectangular or round hole cut over an anchor
 * view, together with a caption, an optional arrow image, a transparent button over the hole and a
 * skip button. Each constructor stores its settings and runs init(), which measures the anchor on
 * screen, builds targetBounds and the child views, and places them. A show(...) call stores the
 * next caption, arrow style, alignment and scale, then startAnimation() computes endBounds for the
 * new anchor and posts animationRunnable on the handler. animateStep() moves currentBounds and
 * cornerRadius from the start values toward endBounds, and setUpView() reads animationProgress to
 * fade the caption and arrow out, swap them, and fade them back in at the new target. onDraw()
 * paints the overlay colour and clears overlayRect to open the hole.
 */
package com.fennezo.editor.videostar.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;

/**
 * All geometry comes from getLocationOnScreen and is used unchanged as this view's own
 * coordinates, so the hole lines up with the anchor only when this view's origin is at the screen
 * origin.
 */
public class CoachMarkView extends RelativeLayout {
    View.OnClickListener overlayClickListener;

    public void setiCoachMarkOverlayInterface(CoachMarkSkipListener iCoachMarkOverlayInterface) {
        this.overlayInterface = iCoachMarkOverlayInterface;
    }

    CoachMarkSkipListener overlayInterface;
    private ArrowStyle arrowPosition = null;

    private VerticalPosition textPlacement;

    private OverlayAlignment textAlignment;
    private OverlayAlignment nextTextAlignment;

    /**
     * Growth factor for the hole: 1 keeps the anchor's size, 1.5 makes each side half again as
     * long, centred on the anchor.
     */
    private float scale = 1.0f;
    /**
     * Arrow top-left corner in view coordinates, written by positionArrow() and read by
     * setUpView() to place the caption relative to the arrow.
     */
    private int arrowX;
    int arrowPadding;
    private int arrowY;
    /**
     * Arrow size taken from dimension resources rather than from the laid-out ImageView, so
     * setUpView() can use it before layout.
     */
    private int arrowWidth;
    private int arrowHeight;
    View anchorView = null;
    private Paint overlayPaint;
    /**
     * Rect the arrow is positioned against: targetBounds while settled or fading out, endBounds
     * while fading in.
     */
    private Rect highlightBounds;
    /**
     * Corner radius at the start of a transition; cornerRadius runs from here to targetRadius.
     */
    double startRadius = 0;
    /**
     * Corner radius of the cut-out; half the shorter side of a square rect makes it a circle.
     */
    private float cornerRadius = 0;

    /**
     * Start rect of every transition and the rect the transparent overlay button covers; set in
     * init().
     */
    Rect targetBounds;
    double animationDuration = 0;
    double targetRadius;
    double animationStartTime;
    private boolean circular;
    private String text;
    /**
     * Rect of the next anchor that a transition moves toward; set by startAnimation() or
     * computeTargetBounds() and must be non-null before animateStep() runs.
     */
    Rect endBounds;
    private int[] location = new int[2];
    boolean initialized = false;
    private boolean textVisible = true;
    private boolean textRevealed = false;
    /**
     * Reset and refilled on every onDraw().
     */
    private Path clipPath;
    /**
     * Caption to swap in during the hidden middle of a transition.
     */
    private String pendingText = null;
    private ImageView arrowView;
    Context context;
    private RelativeLayout.LayoutParams arrowLayoutParams;
    private boolean animationRunning = false;
    private boolean textLocked = false;
    /**
     * Rect animated between targetBounds and endBounds; applyBounds() copies it into overlayRect
     * for drawing.
     */
    private Rect currentBounds;
    /**
     * Multipliers on the padding dimensions that separate caption from arrow or hole; 1 uses the
     * dimension as is, 0 removes the gap.
     */
    private float textOffsetY = 1f;
    private float textOffsetX = 1f;
    /**
     * Transition progress read by setUpView(): 1 means settled; below 0.2 fading out, 0.2 to 0.8
     * swapping, 0.8 to 1 fading in.
     */
    double animationProgress = 1;
    double scaleFactor = 1;
    private Handler handler;
    /**
     * True when the current transition ends in a round hole, chosen by the fromMenuItem flag of
     * show().
     */
    private boolean animatingIn;
    private Button overlayButton;
    private Runnable animationRunnable = new AnimationTicker(this);
    private int overlayColor;
    private TextView textView;
    private boolean textCentered;
    /**
     * Arrow style to adopt in the middle of a transition; null removes the arrow.
     */
    private ArrowStyle nextArrowPosition;
    private boolean screenRightAligned = false;
    /**
     * Set when an arrow is created so the first onDraw() repositions it once the ImageView has a
     * measured size.
     */
    boolean layoutPending;
    /**
     * Float copy of currentBounds used to draw the rounded hole.
     */
    RectF overlayRect = new RectF();
    private Button skipButton ;


    /**
     * The only form that takes a click listener; the caption goes below the arrow. The anchor must
     * already be laid out, since init() reads its size and screen position and a zero size gives
     * an empty hole. Every field is stored before init() because init() reads them.
     */
    public CoachMarkView(Context context, View anchorView, View.OnClickListener overlayClickListener,
                         boolean circular, String text, OverlayAlignment textAlignment, float scale,
                         ArrowStyle arrowPosition) {

        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.overlayClickListener = overlayClickListener;
        this.text = text;
        this.circular = circular;
        this.textPlacement = VerticalPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        init();
    }

    /**
     * Same as the listener form without the listener; caption placement is BOTTOM.
     */
    public CoachMarkView(Context context, View anchorView, boolean circular, String text, OverlayAlignment textAlignment, float scale,
                         ArrowStyle arrowPosition) {

        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.text = text;
        this.circular = circular;
        this.textPlacement = VerticalPosition.BOTTOM;
        this.textAlignment = textAlignment;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        init();
    }

    /**
     * No arrow and scale 1, so the hole matches the anchor; textAlignment stays null, which under
     * TOP placement leaves the caption's x untouched.
     */
    public CoachMarkView(Context context, View anchorView, boolean circular, String text, VerticalPosition textPlacement) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.text = text;
        this.circular = circular;
        this.textPlacement = textPlacement;

        init();
    }

    /**
     * Caption placement chosen by the caller; textAlignment stays null.
     */
    public CoachMarkView(Context context, View anchorView, boolean circular, String text,
                         VerticalPosition textPlacement, float scale, ArrowStyle arrowPosition) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.text = text;
        this.circular = circular;
        this.textPlacement = textPlacement;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        init();
    }

    public CoachMarkView(Context context, View anchorView, boolean circular, String text,
                         VerticalPosition textPlacement, float scale, ArrowStyle arrowPosition,
                         OverlayAlignment textAlignment) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.text = text;
        this.circular = circular;
        this.textPlacement = textPlacement;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        this.textAlignment = textAlignment;

        init();
    }

    /**
     * Must run after the constructor's fields are set: it reads anchorView, scale, circular,
     * arrowPosition and text to build the geometry and the children.
     */
    private void init() {

        initialized = true;

        // Clickable so touches landing on the overlay are consumed instead of reaching views
        // beneath it; setWillNotDraw(false) is needed because a layout skips onDraw() by default.
        setClickable(true);
        setWillNotDraw(false);

        overlayPaint = new Paint();
        // CLEAR erases pixels, so drawing the hole with this paint makes it see-through.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        overlayPaint.setAntiAlias(true);

        arrowPadding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);

        // The hardware layer gives the overlay its own buffer, so CLEAR erases only the dim colour
        // and the content underneath shows through instead of black.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int width = anchorView.getWidth();
        int height = anchorView.getHeight();

        // Grow the anchor rect by scale around its centre: each side moves out by
        // size*(scale-1)/2. With x 100, width 40 and scale 1.5, left is 100-10=90 and right is
        // 100+50=150, a width of 60.
        targetBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2), (int) (location[1] - (height * (scale - 1)) / 2),
                (int) (location[0] + width * (1 + (scale - 1) / 2)), (int) (location[1] + height * (1 + (scale - 1) / 2)));
        // For a round hole on a non-square anchor, use a square of the shorter side centred on the
        // anchor.
        if (circular)
            if (width == height) {
                targetBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2),
                        (int) (location[1] - (height * (scale - 1)) / 2),
                        (int) (location[0] + width * (1 + (scale - 1) / 2)),
                        (int) (location[1] + height * (1 + (scale - 1) / 2)));

            } else if (width > height) {

                // Wide anchor: shift right by half the surplus width. Width 80, height 40, scale 1
                // gives a 40x40 square from x+20 to x+60.
                targetBounds = new Rect((int) (location[0] + (width - height) / 2 - (height * (scale - 1)) / 2),
                        (int) (location[1] - (height * (scale - 1)) / 2),
                        (int) (location[0] + (width - height) / 2 + height * (1 + (scale - 1) / 2)),
                        (int) (location[1] + height * (1 + (scale - 1) / 2)));

            } else {
                // Tall anchor: same idea vertically, shifting down by half the surplus height.
                targetBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2),
                        (int) (location[1] + (height - width) / 2 - (width * (scale - 1)) / 2),
                        (int) (location[0] + width * (1 + (scale - 1) / 2)),
                        (int) (location[1] + (height - width) / 2 + width * (1 + (scale - 1) / 2)));
            }
        else
            targetBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2),
                    (int) (location[1] - (height * (scale - 1)) / 2),
                    (int) (location[0] + width * (1 + (scale - 1) / 2)),
                    (int) (location[1] + height * (1 + (scale - 1) / 2)));

        // highlightBounds and targetBounds start as the same object; currentBounds gets its own
        // copy because animateStep() writes into it.
        highlightBounds = targetBounds;

        currentBounds = new Rect(targetBounds);

        // Radius is half the shorter side after scaling, e.g. 40 * 1.5 / 2 = 30, which turns the
        // square hole into a circle.
        if (circular) {

            if (width > height) {
                cornerRadius = (height * scale) / 2;

            } else {
                cornerRadius = (width * scale) / 2;

            }
            startRadius = cornerRadius;
        }

        // Transparent button sized and moved over the hole by positionOverlayButton(), taking taps
        // on the highlighted area.
        overlayButton = new Button(context);
        overlayButton.setFitsSystemWindows(true);
        overlayButton.setBackgroundColor(Color.TRANSPARENT);

        overlayButton.setOnClickListener(new OverlayClickHandler(this));
        // createArrow() adds the ImageView and sets layoutPending.
        if (arrowPosition != null)
            createArrow();
        if (this.text != null) {
            textView = new TextView(context);
            textView.setText(this.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));

            // Starts hidden; setUpView() makes it opaque when animationProgress is 1, its starting
            // value, during the applyBounds() call at the end of init().
            textView.setAlpha(0);

            RelativeLayout.LayoutParams t = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            textView.setLayoutParams(t);

            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTypeface(DZDazzleApplication.getAppTypeface());
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            addView(textView);

        }

        addView(overlayButton);
        skipButton = new Button(context);
        skipButton.setFitsSystemWindows(true);
        skipButton.setBackgroundColor(Color.GRAY);
        // The arrowLayoutParams field is borrowed for the skip button; later arrow code assigns
        // new objects to the field, so the button keeps this one.
        arrowLayoutParams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.skip_button_width),
                (int) context.getResources().getDimension(R.dimen.skip_button_height));
        skipButton.setY(context.getResources().getDimension(R.dimen.skip_button_y));
        skipButton.setX(context.getResources().getDimension(R.dimen.skip_button_x));
        skipButton.setBackground(getResources().getDrawable(R.drawable.skip_button));
        skipButton.setTextSize(15);
        skipButton.setTypeface(DZDazzleApplication.getAppTypeface());
        skipButton.setAllCaps(false);
        skipButton.setPadding(0,0,0,0);
        skipButton.setLayoutParams(arrowLayoutParams);
        skipButton.setText(R.string.skip_text);
        skipButton.setOnClickListener(new SkipClickHandler(this));
        addView(skipButton);
        // The no-argument Handler binds to the looper of the constructing thread, which must have
        // one; animation steps are posted here.
        handler = new Handler();

        clipPath = new Path();
        // Place the overlay button, then sync overlayRect, the caption and the arrow with
        // currentBounds. The arrow's laid-out width and height are still zero here, which is why
        // layoutPending exists.
        positionOverlayButton();
        applyBounds(currentBounds);
        overlayColor = AppUtils.resolveColor(context, R.color.coachMarkOverlay);
    }

    /**
     * Moves the hole a fraction percent of the way from targetBounds to endBounds, a linear mix.
     * With startRadius 30 and targetRadius 0 at percent 0.5 the radius is 15; a left edge going
     * from 90 to 190 at percent 0.25 lands on 115.
     */
    void animateStep(float percent) {
        if (animatingIn) {
            cornerRadius = (float) ((targetRadius - startRadius) * percent + startRadius);

        } else {

            cornerRadius = (float) (startRadius + (targetRadius - startRadius) * percent);
        }
        currentBounds.left = (int) (targetBounds.left + (endBounds.left - targetBounds.left) * percent);
        currentBounds.top = (int) (targetBounds.top + (endBounds.top - targetBounds.top) * percent);
        currentBounds.right = (int) (targetBounds.right + (endBounds.right - targetBounds.right) * percent);
        currentBounds.bottom = (int) (targetBounds.bottom + (endBounds.bottom - targetBounds.bottom) * percent);
        // applyBounds() copies the new rect into overlayRect and re-places caption and arrow;
        // invalidate() schedules onDraw().
        applyBounds(currentBounds);
        invalidate();

        // Reschedule every 5 ms until percent reaches 1; a percent of 1 or more ends the chain.
        if (percent < 1) {
            handler.postDelayed(animationRunnable, 5);
        }

    }

    /**
     * Prepares a transition to anchorView: records timing, chooses a round or square hole by
     * fromMenuItem, computes endBounds and targetRadius with the current scale, and posts
     * animationRunnable. With a null anchor nothing is posted and endBounds keeps its old value.
     */
    private void startAnimation(long delay, View anchorView, boolean fromMenuItem) {

        animationRunning = true;

        animationDuration = delay;
        animatingIn = fromMenuItem;

        animationStartTime = System.currentTimeMillis();

        int[] location = new int[2];
        if (anchorView != null) {

            anchorView.getLocationOnScreen(location);
            int width = anchorView.getWidth();
            int height = anchorView.getHeight();

            // Round hole: same square-of-the-shorter-side rule as init().
            if (fromMenuItem) {

                if (width == height) {
                    endBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2),
                            (int) (location[1] - (height * (scale - 1)) / 2),
                            (int) (location[0] + width * (1 + (scale - 1) / 2)),
                            (int) (location[1] + height * (1 + (scale - 1) / 2)));

                } else if (width > height) {

                    endBounds = new Rect((int) (location[0] + (width - height) / 2 - (height * (scale - 1)) / 2),
                            (int) (location[1] - (height * (scale - 1)) / 2),
                            (int) (location[0] + width - (width - height) / 2 + height * ((scale - 1) / 2)),
                            (int) (location[1] + height + height * ((scale - 1) / 2)));
                } else {

                    endBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2),
                            (int) (location[1] + (height - width) / 2 - (width * (scale - 1)) / 2),
                            (int) (location[0] + width * (1 + (scale - 1) / 2)),
                            (int) (location[1] + (height - width) / 2 + width * (1 + (scale - 1) / 2)));

                }

                // Half the side of the square rect, so the hole ends as a circle; integer division
                // drops an odd pixel, e.g. side 61 gives 30.
                targetRadius = width > height ? endBounds.width() / 2 : endBounds.height() / 2;

            } else {

                // Square-cornered hole: the radius shrinks to 0 over the transition.
                endBounds = new Rect((int) (location[0] - (width * (scale - 1)) / 2), (int) (location[1] - (height * (scale - 1)) / 2),
                        (int) (location[0] + width * (1 + (scale - 1) / 2)),
                        (int) (location[1] + height * (1 + (scale - 1) / 2)));
                targetRadius = 0;
            }

            // Posted rather than run directly, so the first step happens on a later message of the
            // handler's looper.
            overlayButton.setVisibility(VISIBLE);
            handler.post(animationRunnable);
        }
    }


    /**
     * Copies currentBounds into overlayRect, then re-places caption and arrow for the current
     * animationProgress; every caller passes currentBounds itself.
     */
    private void applyBounds(Rect bounds) {

        overlayRect.set(currentBounds);
        setUpView((float) animationProgress);
        positionArrow();
    }

    /**
     * Re-skins the existing arrow for a new style during a transition, creating it through
     * createArrow() when absent, which reads arrowPosition, already switched by the caller.
     */
    private void setArrowImage(ArrowStyle arrowStyle) {
        if (arrowView == null) {
            createArrow();
        }

        // Clear rotations left by a previous style, since several styles rotate or mirror the same
        // ImageView.
        arrowView.setRotation(0);
        arrowView.setRotationX(0);
        arrowView.setRotationY(0);

        switch (arrowStyle) {
            // Styles that set no size here keep the width and height of the previous style; a
            // style not listed keeps the old image.
            case TOP_LEFT:

                arrowView.setImageResource(R.drawable.arrow_down);
                break;

            case BOTTOM_RIGHT:

                arrowView.setImageResource(R.drawable.arrow_left);
                break;

            case BOTTOM_LEFT:

                arrowView.setImageResource(R.drawable.arrow_right);
                break;

            case BOTTOM_TEXT_LEFT:

                arrowView.setImageResource(R.drawable.arrow_top);
                break;
            case DOWN_STRAIGHT:

                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180);
                break;
            case TOP_STRAIGHT:

                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;

            case BOTTOM_STRAIGHT:

                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // Mirrored across the vertical axis.
                arrowView.setRotationY(180);
                break;
            case BOTTOM_LEFT1:

                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_LEFT2:

                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);

                break;
            case BOTTOM_DOWN:

                arrowView.setImageResource(R.drawable.arrow_bottom);

                break;

        }
        // A new params object each time so the size change takes effect on the next layout.
        arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);

        arrowView.setLayoutParams(arrowLayoutParams);
    }


    /**
     * Builds the arrow ImageView for arrowPosition, which must be non-null, sets its image,
     * rotation and dimension-based size, and adds it to this layout.
     */
    private void createArrow() {

        arrowView = new ImageView(context);

        switch (arrowPosition) {
            case TOP_LEFT:

                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;

            case BOTTOM_RIGHT:

                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;

            case BOTTOM_LEFT:

                arrowView.setImageResource(R.drawable.arrow_right);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow3_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow3_height);
                break;

            case BOTTOM_TEXT_LEFT:

                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow4_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow4_height);
                break;
            case DOWN_STRAIGHT:

                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180);
                break;
            case TOP_STRAIGHT:

                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;

            case BOTTOM_STRAIGHT:

                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_LEFT1:

                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                arrowView.setRotation(180);
                break;
            case BOTTOM_LEFT2:

                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180);
                break;
            // Any other style, including BOTTOM_DOWN, uses arrow_bottom with the arrow6 size.
            default:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow6_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow6_height);
                break;
        }
        arrowLayoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
        this.addView(arrowView);
        // Its measured size is not known yet; onDraw() repositions it once.
        layoutPending = true;
    }


    /**
     * Covers targetBounds with the transparent button; setX/setY move it without changing its
     * layout params.
     */
    final void positionOverlayButton() {
        overlayButton.setWidth(targetBounds.width());
        overlayButton.setHeight(targetBounds.height());
        overlayButton.setX(targetBounds.left);
        overlayButton.setY(targetBounds.top);
    }



    /**
     * Places the arrow's top-left corner around highlightBounds according to arrowPosition, using
     * the ImageView's laid-out size, which is 0 before the first layout. arrowPosition must be
     * non-null whenever arrowView exists.
     */
    private void positionArrow() {
        if (arrowView != null) {

            int padding = (int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
            switch (arrowPosition) {
                case TOP_LEFT:

                    // 70% of the arrow's width sits left of the hole's centre: centre 120 and
                    // arrow width 100 give x 50. The arrow sits above the hole by arrowPadding.
                    arrowX = (int) (highlightBounds.centerX() - arrowView.getWidth() * .7f);
                    arrowY = highlightBounds.top - arrowView.getHeight() - arrowPadding;
                    break;

                case BOTTOM_RIGHT:

                    arrowX = highlightBounds.right + arrowPadding;
                    // Arrow top at 80% of the hole's height: top 100, bottom 200 gives y 180.
                    arrowY = (int) (highlightBounds.bottom - highlightBounds.height() * .20);
                    break;

                case BOTTOM_LEFT:

                    arrowX = highlightBounds.left - arrowView.getWidth();
                    arrowY = (int) (highlightBounds.bottom - highlightBounds.height() * .20);
                    break;

                case BOTTOM_TEXT_LEFT:

                    // x follows the skip button's right edge, which is 0 until that button is laid
                    // out.
                    arrowX = skipButton.getRight();
                    arrowY = highlightBounds.bottom + arrowPadding;
                    break;

                case DOWN_STRAIGHT:

                    arrowX = highlightBounds.centerX() - arrowView.getWidth() / 2;
                    arrowY = highlightBounds.bottom + arrowPadding;
                    break;

                case TOP_STRAIGHT:

                    arrowX = highlightBounds.centerX() - arrowView.getWidth() / 2;
                    arrowY = highlightBounds.top - arrowView.getHeight() - arrowPadding;
                    break;

                case BOTTOM_STRAIGHT:

                    arrowX = highlightBounds.centerX() - arrowView.getWidth() / 2;
                    arrowY = highlightBounds.bottom + arrowPadding;
                    break;

                case BOTTOM_LEFT1:

                    arrowX = highlightBounds.left - arrowView.getWidth();
                    // Arrow bottom level with the hole's vertical centre, arrow to the left of the
                    // hole.
                    arrowY = highlightBounds.centerY() - arrowView.getHeight();
                    break;

                case BOTTOM_LEFT2:

                    // centerX minus half the width is about the hole's left edge, so the arrow
                    // ends there and sits directly above the hole with no padding.
                    arrowX = highlightBounds.centerX()-arrowView.getWidth() - (highlightBounds.width()) /2;
                    arrowY = highlightBounds.top - arrowView.getHeight();
                    break;

                default:
                    arrowX = highlightBounds.centerX() - arrowView.getWidth() / 2;
                    arrowY = highlightBounds.top - arrowView.getHeight() - arrowPadding;
                    break;
            }

            arrowView.setX(arrowX);
            arrowView.setY(arrowY);
        }
    }

    /**
     * Two phases: unless textLocked, place the caption from textPlacement, textAlignment and
     * arrowX/arrowY; then set caption and arrow alpha and highlightBounds from progress. Called
     * from applyBounds() and from every onDraw().
     */
    private void setUpView(float progress) {
        if (textView != null) {
            //While the text is locked, the text and arrow keep their current position
            if (!textLocked) {

                // Arrow height keeps a TOP caption above the arrow; 0 without an arrow.
                int h = arrowView != null ? arrowView.getHeight() : 0;
                // The label lets the inner alignment cases leave the whole placement switch and
                // skip the fallback setX below.
                placement:
                switch (textPlacement) {

                    case CENTER:

                        // Caption to the left of the arrow and lifted by one text size.
                        textView.setY(arrowY - getResources().getDimension(R.dimen.coach_mark_text_size));
                        textView.setX(arrowX - textView.getWidth());

                        break;
                    case TOP:

                        // Stack upward from the hole: caption height, arrow height and the scaled
                        // gap.
                        textView.setY(highlightBounds.top - textView.getHeight() - h - textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));

                        if (textAlignment != null) {
                            switch (textAlignment) {

                                case CENTER:

                                    // Centred across this view's width.
                                    textView.setX(getWidth() / 2 - textView.getWidth() / 2);

                                    break placement;

                                case ARROW_CENTER:

                                    // Caption above the arrow, with 70% of its width left of the
                                    // arrow's centre.
                                    textView.setY(arrowY - textView.getHeight() - textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    textView.setX(arrowX + arrowWidth / 2 - textView.getWidth() * .7f);

                                    break placement;


                                case ARROW_START:
                                    textView.setX(arrowX - textView.getWidth());
                                    break placement;

                                case ABOVE_ARROW:
                                    textView.setY(arrowY - textView.getHeight());
                                    textView.setX(arrowX -
                                            textView.getWidth() + getResources()
                                            .getDimension(R.dimen.onboarding_right_alignrd_padding));
                                    break placement;

                                // Other alignments fall through to the right-edge rule below.
                                default:
                                    break;
                            }

                            // Caption's right edge on the arrow's right edge. A null textAlignment
                            // skips this, leaving x as it was.
                            textView.setX(arrowX + arrowWidth - textView.getWidth());
                        }

                        break;

                    case BOTTOM:

                        // With no arrow style, a BOTTOM caption is not moved.
                        if (arrowPosition != null) {
                            switch (arrowPosition) {

                                case BOTTOM_TEXT_LEFT:

                                    // Caption to the right of the arrow, its vertical centre one
                                    // arrow height plus the scaled gap below the hole.
                                    textView.setX(arrowX + arrowWidth + textOffsetX * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    textView.setY(h + highlightBounds.bottom - textView.getHeight() / 2 + textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                    break;

                                default:

                                    // Right edge a fixed padding from the screen's right edge,
                                    // measured from the display width; the text is centred inside
                                    // the caption unless the show() call asked for right
                                    // alignment.
                                    if (textAlignment == OverlayAlignment.SCREEN_RIGHT_ALIGNED) {
                                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                                        // Get the width of the device
                                        DisplayMetrics metrics = new DisplayMetrics();
                                        wm.getDefaultDisplay().getMetrics(metrics);
                                        int width = metrics.widthPixels;

                                        textView.setX(width - textView.getWidth() - context.getResources().
                                                getDimension(R.dimen.onboarding_right_alignrd_padding));

                                        if (!screenRightAligned)
                                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        textView.setText(textView.getText());

                                    } else if (textAlignment == OverlayAlignment.CENTER) {
                                        textView.setX(getWidth() / 2 - textView.getWidth() / 2);
                                    } else if (textAlignment == OverlayAlignment.ARROW_CENTER) {

                                        textView.setX(arrowX + arrowWidth / 2 - textView.getWidth() * .5f);

                                    } else if (textAlignment == OverlayAlignment.ARROW_END) {
                                        textView.setX(arrowX + arrowWidth - textView.getWidth());
                                    } else {
                                        // Fallback: the caption's right edge 30 px to the right of
                                        // the arrow's left edge.
                                        textView.setX(arrowX - textView.getWidth() + 30);
                                    }

                                    // Every style but BOTTOM_TEXT_LEFT puts the caption below the
                                    // arrow by the scaled button padding.
                                    textView.setY(arrowY + arrowHeight + textOffsetY * getResources().getDimension(R.dimen.onboarding_padding_arrow_button));
                                    break;

                            }
                        }

                        break;
                }
            }

            // Settled state. highlightBounds returns to targetBounds only while animationRunning
            // is false; arrow alpha ignores textLocked.
            if (progress == 1) {
                if (!animationRunning) {
                    highlightBounds = targetBounds;
                }

                if (!textLocked) {
                    textView.setAlpha(1f);
                }

                if (arrowView != null) {
                    arrowView.setAlpha(1f);
                }

            } else if (progress < 0.2) {
                //Fade out the current text and arrow
                float percent = (float) ((0.2 - progress) / 0.2);
                // The arrow stays at the old target while fading; progress 0.05 gives alpha (0.2 -
                // 0.05) / 0.2 = 0.75. These alphas apply even when textLocked.
                highlightBounds = targetBounds;
                textView.setAlpha(percent);

                if (arrowView != null) {
                    arrowView.setAlpha(percent);
                }
            } else if (progress < 0.80) {

                // Hidden middle: swap the caption to pendingText and switch the arrow style.
                textRevealed = textCentered ? true : false;
                textView.setText(pendingText);

                textView.setAlpha(0);

                if (arrowView != null) {
                    arrowView.setAlpha(0);
                }

                // Runs once per transition, since after the swap the two styles match.
                // textAlignment takes nextTextAlignment only here, so an alignment change with the
                // same arrow style is not applied.
                if (nextArrowPosition != arrowPosition) {
                    if (nextArrowPosition != null) {
                        arrowPosition = nextArrowPosition;
                        textAlignment = nextTextAlignment;
                        setArrowImage(nextArrowPosition);

                    } else {
                        // Dropping the reference leaves the old ImageView in the layout at the
                        // alpha 0 set just above.
                        arrowView = null;
                        arrowPosition = null;
                    }
                }

            } else if (progress < 1) {
                //Fade in the text and arrow at the next target
                if (!textLocked) {
                    // Progress 0.9 gives alpha 0.5; highlightBounds switches to endBounds so the
                    // arrow is placed at the new target.
                    float percent = (float) ((progress - 0.80) / (0.20));

                    highlightBounds = endBounds;
                    textView.setAlpha(percent);

                    if (arrowView != null) {
                        arrowView.setAlpha(percent);
                    }
                }
            } else {
                // Reached for progress above 1.
                if (!textLocked) {
                    textView.setAlpha(1);

                    if (arrowView != null) {
                        arrowView.setAlpha(1);
                    }
                }
            }
        }
    }

    // t current time, b start value, c is the total change in value, and d is the total duration.
    public float easeInOutCubic(float t, float b, float c, float d) {
        // t is rescaled to halves of d; below 1 is the accelerating half, c/2*t^3. With b 0, c
        // 100, d 1: t 0.25 becomes 0.5 and yields 6.25; t 0.75 becomes 1.5, then -0.5, and yields
        // 50*(2-0.125) = 93.75.
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }

    /**
     * Eases a 0..1 progress from from to to, clamping any negative result to 0. Progress 0.5 from
     * 0 to 200 over 300 gives t 150, exactly half the duration, and returns 100.
     */
    public float easedValue(float progress, int from, int to, int duration) {
        float result = easeInOutCubic(progress * duration, from, to - from, duration);
        return result < 0 ? 0 : result;
    }

    /**
     * Scales the caption gaps; takes effect on the next setUpView().
     */
    public void setTextOffsets(float x, float y) {
        textOffsetX = x;
        textOffsetY = y;
    }

    /**
     * Queues a transition to menuItem: the caption becomes newText and the arrow nextArrowPosition
     * in the hidden middle, while the hole moves over the animation. nextTextAlignment keeps
     * whatever an earlier call or setTextViewAlignment() left.
     */
    public void show(long delay, View menuItem, boolean fromMenuItem, String newText,
                     ArrowStyle nextArrowPosition, float scale) {

        // A caption created here gets only the text size, not the colour or typeface init()
        // applies.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        pendingText = newText;
        anchorView = menuItem;
        this.nextArrowPosition = nextArrowPosition;

        // scale must be stored before startAnimation(), which sizes endBounds with it.
        this.scale = scale;

        startAnimation(delay, menuItem, fromMenuItem);
    }

    public void show(long delay, View menuItem, boolean fromMenuItem, String newText,
                     ArrowStyle nextArrowPosition, float scale, OverlayAlignment nextTextAlignment) {

        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        pendingText = newText;
        anchorView = menuItem;
        this.nextArrowPosition = nextArrowPosition;
        this.nextTextAlignment = nextTextAlignment;
        this.scale = scale;

        startAnimation(delay, menuItem, fromMenuItem);
    }

    /**
     * Same as the alignment form, plus rightAligned, which keeps the caption's inner text from
     * being centred under SCREEN_RIGHT_ALIGNED.
     */
    public void show(long delay, View menuItem, boolean fromMenuItem, String newText,
                     ArrowStyle nextArrowPosition, float scale, OverlayAlignment nextTextAlignment, boolean
                             rightAligned) {

        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        pendingText = newText;
        anchorView = menuItem;
        this.nextArrowPosition = nextArrowPosition;
        this.nextTextAlignment = nextTextAlignment;
        this.scale = scale;
        screenRightAligned = rightAligned;
        startAnimation(delay, menuItem, fromMenuItem);
    }

    public void show(long delay, View menuItem, boolean fromMenuItem, String newText,
                     VerticalPosition nextTextPosition, ArrowStyle nextArrowPosition, float scale) {

        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            addView(textView);
        }

        // Placement switches immediately, so it also governs where the old caption sits while
        // fading out.
        textPlacement = nextTextPosition;

        pendingText = newText;
        anchorView = menuItem;
        this.nextArrowPosition = nextArrowPosition;

        this.scale = scale;

        startAnimation(delay, menuItem, fromMenuItem);
    }

    public void show(long delay, View menuItem, boolean fromMenuItem, String newText,
                     VerticalPosition nextTextPosition, ArrowStyle nextArrowPosition, float scale,
                     OverlayAlignment nextTextAlignment) {

        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }

        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        pendingText = newText;
        anchorView = menuItem;
        this.nextArrowPosition = nextArrowPosition;
        this.nextTextAlignment = nextTextAlignment;
        this.scale = scale;

        textPlacement = nextTextPosition;

        startAnimation(delay, menuItem, fromMenuItem);
    }


    /**
     * Shrinks the drawn hole inside targetBounds by the given paddings and redraws; the overlay
     * button keeps covering the unpadded rect. targetBounds (90,100,150,160) with 5 on each side
     * gives (95,105,145,155).
     */
    public void setHighlightPadding(View menuItem, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        int[] aLocation = new int[2];
        menuItem.getLocationOnScreen(aLocation);

        // A fresh Rect, so highlightBounds and targetBounds stay unchanged; the next animateStep()
        // overwrites its edges.
        currentBounds = new Rect(targetBounds.left + paddingLeft, targetBounds.top + paddingTop,
                targetBounds.right - paddingRight, targetBounds.bottom - paddingBottom);

        // For a round transition, start the radius at half the shorter side of targetBounds.
        if (animatingIn) {
            startRadius = targetBounds.width() > targetBounds.height() ? targetBounds.height() / 2 : targetBounds.width() / 2;
        }
        applyBounds(currentBounds);
        this.invalidate();
    }

    /**
     * Recomputes endBounds for menuItem with scale and inset paddings, using the round or square
     * rule chosen by the last startAnimation(); starts no animation and leaves targetRadius alone.
     * A null menuItem changes nothing.
     */
    public void computeTargetBounds(View menuItem, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {

        if (menuItem != null) {

            int[] aLocation = new int[2];
            menuItem.getLocationOnScreen(aLocation);

            endBounds = null;
            int width = menuItem.getWidth();
            int height = menuItem.getHeight();

            if (animatingIn) {
                if (width == height) {
                    endBounds = new Rect((int) (aLocation[0] - (width * (scale - 1)) / 2) + paddingLeft,
                            (int) (aLocation[1] - (height * (scale - 1)) / 2) + paddingTop,
                            (int) (aLocation[0] + width * (1 + (scale - 1) / 2)) - paddingRight,
                            (int) (aLocation[1] + height * (1 + (scale - 1) / 2)) - paddingBottom);

                } else if (width > height) {

                    endBounds = new Rect((int) (aLocation[0] + (width - height) / 2 - (height * (scale - 1)) / 2) + paddingLeft,
                            (int) (aLocation[1] - (height * (scale - 1)) / 2) + paddingTop,
                            (int) (aLocation[0] + width - (width - height) / 2 + (height * ((scale - 1) / 2))) - paddingRight,
                            (int) (aLocation[1] + height * (1 + (scale - 1) / 2)) - paddingBottom);

                } else {

                    endBounds = new Rect((int) (aLocation[0] - (width * (scale - 1)) / 2) + paddingLeft,
                            (int) (aLocation[1] + (height - width) / 2 - (width * (scale - 1)) / 2) + paddingTop,
                            (int) (aLocation[0] + width * (1 + (scale - 1) / 2)) - paddingRight,
                            (int) (aLocation[1] + (height - width) / 2 + width * (1 + (scale - 1) / 2)) - paddingBottom);

                }
            } else {

                endBounds = new Rect((int) (aLocation[0] - (width * (scale - 1)) / 2) + paddingLeft,
                        (int) (aLocation[1] - (height * (scale - 1)) / 2) + paddingTop,
                        (int) (aLocation[0] + width * (1 + (scale - 1) / 2)) - paddingRight,
                        (int) (aLocation[1] + height * (1 + (scale - 1) / 2)) - paddingBottom);
            }
        }

    }


    /**
     * While locked, setUpView() leaves the caption where it is, though positionArrow() still moves
     * the arrow. The fade-out and hidden phases still change both alphas; the fade-in and settled
     * phases leave the caption alpha alone.
     */
    public void setTextLocked(boolean locked) {
        textLocked = locked;
    }

    /**
     * Per frame: reposition a newly created arrow once, refresh caption and alpha state, fill the
     * whole layer with overlayColor, then erase the rounded rect with the CLEAR paint to open the
     * hole. Children draw after onDraw(), so they appear on top of the dim layer.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (anchorView != null) {
            anchorView.getLocationOnScreen(location);
        }

        if (layoutPending) {
            layoutPending = false;
            positionArrow();
        }
        setUpView((float) animationProgress);
        canvas.drawColor(overlayColor);
        clipPath.reset();
        // With cornerRadius at half the side of a square rect this is a circle; at 0 a plain
        // rectangle.
        clipPath.addRoundRect(overlayRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.drawPath(clipPath, overlayPaint);
    }

    public void setOverlayClickListener(View.OnClickListener onClickListener) {
        this.overlayClickListener = onClickListener;
    }

    /**
     * Takes effect only at the next transition, and only if that transition changes the arrow
     * style.
     */
    public void setTextViewAlignment(OverlayAlignment overlayAlignment) {
        this.nextTextAlignment = overlayAlignment;
    }

    /**
     * Ignored until a caption exists; the flag is copied into textRevealed in the middle of the
     * next transition.
     */
    public void setTextViewCenter(boolean centerText) {
        if (textView != null) {
            textCentered = centerText;
        }
    }

}
