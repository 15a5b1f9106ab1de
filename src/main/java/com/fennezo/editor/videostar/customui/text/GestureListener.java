/*
 * Turns taps, double taps and one-finger drags on a RenderTextView into changes of that view's
 * flags, with no state of its own. A first tap on the text sets textActivated, and a second tap or
 * a double tap while it is set switches the view into editing and commits the text. A tap away
 * from the text clears the flag. onDown arms the ready flag so that textMoved is reported once at
 * the start of each drag, not on every scroll step.
 */
package com.fennezo.editor.videostar.customui.text;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final RenderTextView view;

    GestureListener(RenderTextView renderTextView) {
        this.view = renderTextView;
    }

    /**
     * Consumes the event only when it enters editing; a miss while activated just drops the
     * activation.
     */
    public boolean onDoubleTap(MotionEvent event) {
        if (this.view.textActivated) {
            if (this.view.isTouchingText(event)) {
                this.view.textActivated = false;
                this.view.positionListener.onVisible(false);
                this.view.setEditing(true);
                this.view.commitText();
                return true;
            }
            this.view.textActivated = false;
            return false;
        }
        return false;
    }

    public boolean onDown(MotionEvent event) {
        this.view.ready = true;
        return super.onDown(event);
    }

    public boolean onScroll(MotionEvent firstEvent, MotionEvent currentEvent, float dX, float dY)
    {
        if (this.view.editing) {
            return false;
        }
        // ScaleListener sets scrolling when a pinch starts, so the text is not dragged while a
        // scale gesture is running or with two fingers down.
        if ((this.view.moving) && (!this.view.scrolling) && (currentEvent.getPointerCount() == 1)) {
            if (!this.view.textActivated) {
                this.view.textActivated = true;
            }
            float x = currentEvent.getX();
            float y = currentEvent.getY();
            if (this.view.ready) {
                this.view.textChangeListener.textMoved();
                this.view.ready = false;
            }
            this.view.moveText(x, y);
            return true;
        }
        // A one-finger scroll that is not a text drag calls positionListener.onVisible(false) and
        // is still consumed.
        if ((!this.view.moving) && (currentEvent.getPointerCount() == 1)) {
            this.view.positionListener.onVisible(false);
        }
        return true;
    }

    /**
     * Returns true only on the branch that enters editing.
     */
    public boolean onSingleTapUp(MotionEvent event) {
        if (this.view.isTouchingText(event)) {
            if (this.view.isTextSelected() && this.view.textActivated) {
                this.view.textActivated = false;
                this.view.positionListener.onVisible(false);
                this.view.setEditing(true);
                this.view.commitText();
                return true;
            }
            this.view.textActivated = true;
        } else {
            this.view.positionListener.onVisible(false);
            this.view.textActivated = false;
        }
        return false;
    }
}
