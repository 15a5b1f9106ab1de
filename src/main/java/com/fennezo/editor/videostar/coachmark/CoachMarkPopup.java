/*
 * Wraps a CoachMarkView in a PopupWindow sized to the display, with a transparent background and
 * no focus. Show calls are passed on to the overlay. When the overlay reports a skip, the popup
 * dismisses itself and then forwards the skip to the listener the caller set.
 */
package com.fennezo.editor.videostar.coachmark;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;

public class CoachMarkPopup extends PopupWindow implements CoachMarkSkipListener {
    CoachMarkView overlay;
    CoachMarkSkipListener skipListener;
    private int statusBarHeight;

    public CoachMarkPopup(Context context, View anchorView, View.OnClickListener listener, boolean tranparentBackground, String text) {
        super(context);
        overlay = new CoachMarkView(context, anchorView, listener, tranparentBackground, text, OverlayAlignment.CENTER, 1.0F, ArrowStyle.BOTTOM_TEXT_LEFT);
        // Passes this popup to the overlay as its CoachMarkSkipListener.
        overlay.setiCoachMarkOverlayInterface(this);
        setContentView(overlay);
        DisplayMetrics dm = AppUtils.getDisplayMetrics(context);
        statusBarHeight = DZDazzleApplication.getStatusBarHeight(context);
        // The height is twice the display height in pixels, while the width equals the display
        // width.
        setHeight(dm.heightPixels * 2);
        setWidth(dm.widthPixels);
        // A ColorDrawable with color 0 is fully transparent, so only the overlay's own drawing is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
        // The popup is not focusable, so focus and key input stay with the window underneath.
        setFocusable(false);
    }

    public void show(long animationDuration, View anchorView, boolean animateInBottomThenOut, String text, ArrowStyle arrowStyle, float overlayAlpha) {
        overlay.show(animationDuration, anchorView, animateInBottomThenOut, text, arrowStyle, overlayAlpha);
        // These are applied after overlay.show so they replace whatever text alignment show
        // leaves.
        overlay.setTextViewCenter(false);
        overlay.setTextViewAlignment(OverlayAlignment.SCREEN_RIGHT_ALIGNED);
    }

    public void setOverlayClickListener(View.OnClickListener listener) {
        overlay.setOverlayClickListener(listener);
    }

    public void setSkipListener(CoachMarkSkipListener listener) {
        this.skipListener = listener;
    }

    @Override
    public void skipCoachMarkOverlay() {
        // The popup is dismissed first, and only then is the caller's listener, if any, told.
        dismiss();
        if (skipListener != null) {
            skipListener.skipCoachMarkOverlay();
        }
    }
}
