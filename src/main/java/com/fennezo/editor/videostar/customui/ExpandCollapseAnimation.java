package com.fennezo.editor.videostar.customui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its full height (type 0) or shrinks it to none and hides it
 * (type 1), over the given duration in ms.
 */
public class ExpandCollapseAnimation extends Animation {
    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int type;
    private final int fullHeight;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        this.view = view;
        this.type = type;
        setDuration(duration);
        if (type == EXPAND) {
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            fullHeight = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1f) {
            int grown = (int) (fullHeight * interpolatedTime);
            view.getLayoutParams().height = type == EXPAND ? grown : fullHeight - grown;
        } else {
            // At the end the view wraps its content again; a collapsed one is hidden.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (type == COLLAPSE) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
