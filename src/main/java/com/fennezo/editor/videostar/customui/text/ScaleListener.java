/*
 * Turns pinch gestures on a RenderTextView into text size changes unless it is editing. Starting a
 * pinch reports textScaled, sets scrolling and calls positionListener.onVisible(true).
 */
package com.fennezo.editor.videostar.customui.text;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final RenderTextView view;

    ScaleListener(RenderTextView renderTextView) {
        this.view = renderTextView;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        if (this.view.editing) {
            return false;
        }
        // A scale factor of 1.1 asks for a change of 10, and 0.9 for -10.
        this.view.changeTextSize(100.0F * (detector.getScaleFactor() - 1.0F));
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (this.view.editing) {
            return false;
        }
        this.view.textChangeListener.textScaled();
        this.view.scrolling = true;
        this.view.positionListener.onVisible(true);
        this.view.changeTextSize(100.0F * (detector.getScaleFactor() - 1.0F));
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        this.view.editor.refreshPosition();
    }
}
