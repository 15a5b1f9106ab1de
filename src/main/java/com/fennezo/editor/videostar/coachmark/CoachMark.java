/*
 * Shows a tooltip in a PopupWindow beside an anchor view, with a small arrow whose side and
 * alignment follow an integer position code. Each show method sets the arrow layout, shows the
 * popup at (0,0), and posts a placement runnable that reads the laid-out size and re-shows the
 * popup at the computed spot. Taps and delayed runnables all end in dismissAndCount, which
 * increments a per-key count in shared preferences, notifies the listener and clears visible.
 * Delayed shows keep their handler and runnable so that an early dismissal can cancel them.
 */
package com.fennezo.editor.videostar.coachmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;

public class CoachMark {
    /**
     * The inflated tooltip layout; its laid-out size, read by the placement runnables, decides
     * where the popup finally goes.
     */
    View contentView;
    /**
     * Created once per instance and set to null by dismissAndCount; nothing here creates it again.
     */
    private PopupWindow popupWindow;
    public String coachMarkId;
    String extra;
    /**
     * Notified from dismissAndCount when a visible mark goes away; may be null.
     */
    CoachMarkListener listener;
    Context context;
    TextView textView;
    /**
     * The shared-preferences key whose integer value dismissAndCount increments on each dismissal
     * of a visible mark.
     */
    private String preferenceKey;
    View anchorView;
    /**
     * Set by showPercentOn from clip_list_item_margin; setArrowPercent uses it to inset the arrow.
     */
    int clipItemMargin;
    /**
     * Horizontal distance from the popup edge to the arrow centre. Each show method recomputes it,
     * and PlacementRunnable and BottomPlacementRunnable add or subtract it to line the arrow up
     * with the anchor.
     */
    int arrowMargin;
    /**
     * Anchor size captured by showPercentOn; setArrowPercent uses anchorWidth to find the percent
     * point along the anchor.
     */
    int anchorHeight;
    int anchorWidth;
    /**
     * Set only by the seven-argument constructor. When true, showAt shifts the popup for device
     * rotation instead of fixing its size.
     */
    private boolean useAnchorOffset = false;

    /**
     * True from the start of a show method until dismissAndCount runs. While it is false,
     * dismissAndCount cancels a pending delayed show instead of counting.
     */
    boolean visible = false;
    private ImageView arrowView;
    /**
     * Set only by the delayed show methods, together with dismissRunnable; dismissAndCount removes
     * that runnable if the mark is dismissed before it is visible.
     */
    private Handler handler;
    private Runnable dismissRunnable;
    /**
     * Read only by showOnAnchor; showWithOffset and showPercentOn always schedule their dismissal.
     */
    private boolean autoDismiss = true;

    /**
     * Time before the automatic dismissal fires, 5 seconds.
     */
    private long delayMillis = 5000; // ms

    /**
     * Selects the layout, arrow alignment and placement. Positions 1, 3 and 5 sit above the anchor
     * with the arrow at right, left or centre, and 2, 4 and 6 do the same below. Positions 7 and 8
     * have no arrow and sit left and right of the anchor; 9 and 10 use the left and right layouts.
     */
    int position = 1;
    /**
     * Screen position of the anchor, written by showPercentOn and read later by setArrowPercent;
     * the other show methods use a local array.
     */
    int[] location = new int[2];
    /**
     * Extra inset of the arrow from its edge, added only in showOnAnchor, so setArrowOffset must
     * come before that call.
     */
    private int arrowOffset = 0;
    /**
     * Inflates the layout chosen by position and fills in the text; nothing is shown until a show
     * method runs.
     */
    public CoachMark(Context context, int position, String displayText, String key, String coachMarkId, String extra) {
        this.context = context;
        this.position = position;
        this.coachMarkId = coachMarkId;

        this.extra = extra;
        // Create the pop-up
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       int layoutId = 0;
        // A position outside 1 to 10 leaves layoutId at 0, and inflate then throws because no
        // layout has id 0.
        switch (position) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                layoutId = R.layout.tooltip_top_layout;
                break;
            case 2:
            case 4:
            case 6:
                layoutId = R.layout.tooltip_bottom_layout;
                break;
            case 9:
                layoutId = R.layout.tooltip_left_layout;
                break;
            case 10:
                layoutId = R.layout.tooltip_right_layout;
                break;
        }
        contentView = inflater.inflate(layoutId, null);
        textView = contentView.findViewById(R.id.tooltip_text);
        Typeface tf = DZDazzleApplication.getAppTypeface();
        textView.setTypeface(tf);
        arrowView = contentView.findViewById(R.id.tooltip_nav_up);
        textView.setText(displayText);
        preferenceKey = key;
    }

    /**
     * Same as the first constructor, but also sets useAnchorOffset, which changes how showAt sizes
     * and shifts the popup.
     */
    public CoachMark(Context context, int position, String displayText, String key, String coachMarkId, String extra, boolean useAnchorOffset) {
        this.context = context;
        this.useAnchorOffset = useAnchorOffset;
        this.position = position;
        this.coachMarkId = coachMarkId;

        this.extra = extra;
        // Create the pop-up
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = 0;
        switch (position) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                layoutId = R.layout.tooltip_top_layout;
                break;
            case 2:
            case 4:
            case 6:
                layoutId = R.layout.tooltip_bottom_layout;
                break;
            case 9:
                layoutId = R.layout.tooltip_left_layout;
                break;
            case 10:
                layoutId = R.layout.tooltip_right_layout;
                break;
        }
        contentView = inflater.inflate(layoutId, null);
        textView = contentView.findViewById(R.id.tooltip_text);
        Typeface tf = DZDazzleApplication.getAppTypeface();
        textView.setTypeface(tf);
        arrowView = contentView.findViewById(R.id.tooltip_nav_up);
        textView.setText(displayText);
        preferenceKey = key;

    }

    // Shows the pop-up at the given position, shifted by the anchor size on rotated devices
    void showAt(int x, int y) {
        if (popupWindow != null && anchorView != null) {
            int deviceAngle = DZDazzleApplication.getDeviceAngleIndegree();
            if (useAnchorOffset) {
                // Example: at 90 degrees with an anchor 120 px wide, an x of 400 becomes 280.
                if (deviceAngle == 90) {
                    x = x - anchorView.getWidth();
                } else if (deviceAngle == 270) {
                    y = y - anchorView.getHeight();
                }
            } else {
                // Pins the popup to the content's current laid-out size, replacing the
                // WRAP_CONTENT set by the show methods.
                popupWindow.setWidth(contentView.getWidth());
                popupWindow.setHeight(contentView.getHeight());
            }
            showAtLocation(anchorView, x, y);
        }
    }

    /**
     * Shows the mark with its arrow lined up on the anchor centre and posts PlacementRunnable to
     * set the final position. It is dismissed on tap or, when autoDismiss is set, after
     * delayMillis.
     */
    void showOnAnchor(final View anchorView) {
        int coachMarkMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        visible = true;
        this.anchorView = anchorView;
        // The arrow is 15dp square and sits arrowOffset further in from the popup's edge. At
        // density 2.0 px is 30, so arrowMargin is 15 plus coach_mark_arrow_margin plus the offset.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        arrowMargin = (px / 2) + coachMarkMargin + arrowOffset;
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(px, px);


        // Positions 1 and 2 align the arrow right and 3 and 4 align it left, each inset by the
        // margin plus arrowOffset, so the arrow centre lies arrowMargin from that edge. Positions
        // 5 and 6 centre both arrow and text; 7 and 8 hide the arrow and use a red background with
        // 16 px padding instead.
        switch (position) {
            case 1:
            case 2:
                arrowParams.gravity = Gravity.RIGHT;
                arrowParams.setMargins(0, 0, coachMarkMargin + arrowOffset, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 3:
            case 4:
                arrowParams.gravity = Gravity.LEFT;
                arrowParams.setMargins(coachMarkMargin + arrowOffset, 0, 0, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 5:
            case 6:

                arrowParams.gravity = Gravity.CENTER;
                arrowParams.setMargins(0, 0, 0, 0);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setText(textView.getText());
                arrowView.setLayoutParams(arrowParams);

                break;
            case 7:
            case 8:
                textView.setBackgroundResource(R.drawable.coach_mark_bg_red);
                textView.setPadding(16, 16, 16, 16);
                arrowView.setVisibility(View.GONE);
                break;
        }
        //set content
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT lets the first showing size itself to the content, which PlacementRunnable
        // then reads.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contentView);
        int[] location = new int[2];
        if (anchorView != null) {
            anchorView.getLocationOnScreen(location);
            final Rect anchorRect = new Rect(location[0], location[1], location[0]
                    + anchorView.getWidth(), location[1] + anchorView.getHeight());
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int deviceWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            // One-element arrays let the posted runnable write back the size and position it
            // computes.
            final int[] heights = {contentView.getMeasuredHeight()};
            final int[] widths = {contentView.getMeasuredWidth()};
            final int[] xs = {0};
            final int[] ys = {0};
            // Posted before showing; the runnable runs on a later pass, after the show below has
            // attached contentView, so it can read real sizes.
            contentView.post(new PlacementRunnable(this, heights, widths, xs, anchorRect, ys, px, location));
            xs[0] = 0;
            ys[0] = 0;
            // The popup is first shown at (0,0) fully transparent, so the unplaced popup is not
            // seen; PlacementRunnable moves it and sets alpha back to 1.
            contentView.setAlpha(0);
            showAtLocation(anchorView, xs[0], ys[0]);
            contentView.setOnClickListener(new DismissTapListener(this));
            if (autoDismiss) {
                // Calls dismissAndCount after delayMillis even if the user never taps.
                new Handler().postDelayed(new DismissNotifyRunnable(this), delayMillis);
            }
        }

    }

    /**
     * Hides the popup without counting or notifying. The placement runnables call it before
     * showing the popup again at a new position.
     */
    final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Works like showOnAnchor, with these differences: arrowMargin leaves out arrowOffset,
     * positions 5 and 6 keep their text alignment, ArrowPlacementRunnable sets x from percent of
     * the anchor width, and the dismissal is always scheduled.
     */
    final void showWithOffset(final View anchorView, final float percent) {
        visible = true;
        int coachMarkMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchorView = anchorView;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        arrowMargin = (px / 2) + coachMarkMargin;
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(px, px);
        switch (position) {
            case 1:
            case 2:
                arrowParams.gravity = Gravity.RIGHT;
                arrowParams.setMargins(0, 0, coachMarkMargin, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 3:
            case 4:
                arrowParams.gravity = Gravity.LEFT;
                arrowParams.setMargins(coachMarkMargin, 0, 0, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 5:
            case 6:
                arrowParams.gravity = Gravity.CENTER;
                arrowParams.setMargins(0, 0, 0, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 7:
            case 8:
                arrowView.setVisibility(View.GONE);
                break;
        }
        arrowView.setLayoutParams(arrowParams);
        //set content
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contentView);
        int[] location = new int[2];
        if (anchorView != null) {
            anchorView.getLocationOnScreen(location);
            final Rect anchorRect = new Rect(location[0], location[1], location[0]
                    + anchorView.getWidth(), location[1] + anchorView.getHeight());
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int deviceWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            final int[] heights = {contentView.getMeasuredHeight()};
            final int[] widths = {contentView.getMeasuredWidth()};
            final int[] xs = {0};
            final int[] ys = {0};
            contentView.post(new ArrowPlacementRunnable(this, heights, widths, xs, anchorRect, percent, ys, px, anchorView));
            xs[0] = 0;
            ys[0] = 0;
            showAtLocation(anchorView, xs[0], ys[0]);
            // Here alpha is cleared only after showing; ArrowPlacementRunnable restores it to 1.
            contentView.setAlpha(0);
            contentView.setOnClickListener(new DismissTouchListener(this));
            new Handler().postDelayed(new DismissDelayRunnable(this), delayMillis);
        }

    }

    /**
     * Shows the popup at absolute screen coordinates with no gravity. Any exception is printed and
     * dropped, so callers never see a failure to show.
     */
    void showAtLocation(View view, int x, int y) {
        try {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 15 dp in pixels, truncated: density 2.0 gives 30 and density 1.5 gives 22.
     */
    final int getArrowSize() {
        float scale = context.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (15 * scale);
        return dpAsPixels;
    }


    /**
     * Ends a visible showing: it increments the count, dismisses and drops the popup, notifies the
     * listener, then clears the id and visible. A second call, such as the timer firing after a
     * tap, finds visible false and removes any pending delayed show from handler instead. If no
     * delayed show was set up, handler is null, and the resulting exception is caught and printed.
     */
    public void dismissAndCount() {
        try {
            if (visible) {
                SharedPreferences preferences = AppUtils.getPreferences(context);
                // The first dismissal stores 1, since a missing key reads as 0.
                int visitCount = preferences.getInt(preferenceKey, 0);
                preferences.edit().putInt(preferenceKey, ++visitCount).apply();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                if (listener != null) {
                    listener.coachMarkDidDisappeared(context, coachMarkId, extra);
                }
                coachMarkId = null;
                visible = false;
            } else handler.removeCallbacks(dismissRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the arrow to percent of the content width, inset by clipItemMargin, and shifts the
     * popup to match; it needs clipItemMargin, anchorWidth and location from showPercentOn.
     * Example: content 300 px wide, percent 50, clipItemMargin 10, anchorWidth 500 and arrow 30.
     * The arrow's left margin is 160, anchorMargin is 240, and x becomes 240 + 10 - 150 + 15 =
     * 115.
     */
    public void setArrowPercent(float percent) {
        float margin = contentView.getWidth() * percent / 100f;
        int arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowWidth, arrowWidth);
        arrowParams.gravity = Gravity.LEFT;
        arrowParams.setMargins((int) margin + clipItemMargin, 0, 0, 0);
        arrowView.setLayoutParams(arrowParams);
        if (popupWindow != null) {
            int newContentWidth = anchorWidth - 2 * clipItemMargin;
            float anchorMargin = newContentWidth * percent / 100f;
            // The y puts the popup's bottom 0.4 arrow below the anchor top, and -1 keeps the
            // current width and height.
            popupWindow.update((int) (anchorMargin + clipItemMargin - margin + getArrowSize() / 2), (int) (location[1] - contentView.getHeight() + ((float) getArrowSize() * .4f)), -1, -1);
        }
    }


    /**
     * Only showOnAnchor reads this offset.
     */
    public void setArrowOffset(int offset) {
        this.arrowOffset = offset;
    }


    /**
     * Shows the mark with arrowMargin derived from percent of the anchor width. It posts
     * PositionArrowRunnable for positions 1, 3 and 5 or BottomPlacementRunnable for 2, 4 and 6;
     * other positions stay at (0,0).
     */
    public void showPercentOn(View anchorView, float percent) {
        visible = true;
        clipItemMargin = (int) context.getResources().getDimension(R.dimen.clip_list_item_margin);
        arrowMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_margin);
        int coachMarkMargin = (int) context.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchorView = anchorView;
        anchorWidth = this.anchorView.getWidth();
        anchorHeight = this.anchorView.getHeight();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        // Example: arrow 30 px, anchor 400 px wide, percent 25: arrowMargin = 15 + 100 = 115.
        arrowMargin = (int) (px / 2 + anchorWidth * percent / 100f);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(px, px);

        switch (position) {
            case 1:
            case 2:
                arrowParams.gravity = Gravity.RIGHT;
                arrowParams.setMargins(0, 0, arrowMargin, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 3:
            case 4:
                arrowParams.gravity = Gravity.LEFT;
                arrowParams.setMargins(arrowMargin, 0, 0, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 5:
            case 6:
                arrowParams.gravity = Gravity.CENTER;
                arrowParams.setMargins(0, 0, 0, 0);
                arrowView.setLayoutParams(arrowParams);
                break;
            case 7:
            case 8:
                arrowView.setVisibility(View.GONE);
                break;
        }
        arrowView.setLayoutParams(arrowParams);
        //set content
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contentView);

        if (this.anchorView != null) {

            // Fills the location field rather than a local array, so setArrowPercent can reuse the
            // anchor's screen position.
            this.anchorView.getLocationOnScreen(location);
            final Rect anchorRect = new Rect(location[0], location[1], location[0]
                    + this.anchorView.getWidth(), location[1] + this.anchorView.getHeight());
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int deviceWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            final int[] heights = {contentView.getMeasuredHeight()};
            final int[] widths = {contentView.getMeasuredWidth()};
            final int[] xs = {0};
            final int[] ys = {0};
            final int arrowHeight = px;
            switch (position) {
                case 1:
                case 3:
                case 5:
                    contentView.post(new PositionArrowRunnable(this, heights, widths, percent, xs, anchorRect, arrowHeight, ys));
                    break;
                case 2:
                case 4:
                case 6:
                    contentView.post(new BottomPlacementRunnable(this, heights, widths, xs, anchorRect, percent, arrowHeight, ys));
                    break;
            }

            xs[0] = 0;
            ys[0] = 0;
            // Unlike the other show methods, this one does not make the content transparent before
            // the first showing.
            showAtLocation(this.anchorView, xs[0], ys[0]);
            contentView.setOnClickListener(new DismissClickListener(this));
            new Handler().postDelayed(new DismissTimerRunnable(this), delayMillis);
        }

    }


    /**
     * Posts a show runnable for anchorView after delayms and keeps both handler and runnable, so
     * dismissAndCount can cancel the show if the mark is dismissed first.
     */
    public void showDelayed(View anchorView, int delayms) {
        handler = new Handler();
        dismissRunnable = new ShowOverlayRunnable(this, anchorView);
        handler.postDelayed(dismissRunnable, delayms);
    }

    /**
     * Shows the coach mark on given anchor view after the given delay.
     */
    public void showDelayedWithArrow(View anchorView, int delayms, int arrowPos) {
        // Replaces any handler and runnable stored by an earlier delayed show, so only the latest
        // one can be cancelled.
        handler = new Handler();
        dismissRunnable = new ShowOverlayAtRunnable(this, anchorView, arrowPos);
        handler.postDelayed(dismissRunnable, delayms);
    }

    /**
     * Shows the coach mark on given anchor view
     */
    public void showDelayedAutoDismiss(View anchorView, int delayms, boolean autoDismiss) {
        // autoDismiss is read only in showOnAnchor. Assigning it after scheduling still happens
        // before anything the posted runnable does.
        showDelayed(anchorView, delayms);
        this.autoDismiss = autoDismiss;
    }

    public void setListener(CoachMarkListener listener) {
        this.listener = listener;
    }

    /**
     * true turns on outside-touch handling and turns off touches on the popup itself; false does
     * the opposite. It needs popupWindow, which dismissAndCount sets to null.
     */
    public void setTouchable(boolean isTouchable) {
        if (isTouchable) {
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(false);
        } else {
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);

        }
    }


}
