/*
 * Watches each global layout pass to decide whether the soft keyboard covers the RenderTextView's
 * window, and switches the view into or out of edit mode on each change.
 */
package com.fennezo.editor.videostar.customui.text;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RenderTextView view;

    private Rect visibleFrame = new Rect();

    KeyboardLayoutListener(RenderTextView renderTextView) {
        this.view = renderTextView;
    }

    public void onGlobalLayout() {
        this.view.getWindowVisibleDisplayFrame(this.visibleFrame);
        int rootHeight = this.view.getRootView().getHeight();
        // With a 2000 px root and a visible frame ending at 1500, 500 px are hidden, above the 300
        // px threshold, so the keyboard counts as open.
        int hiddenHeight = rootHeight - this.visibleFrame.bottom;
        // the keyboard is taken as open when it covers more than 15% of the root view
        if (hiddenHeight > rootHeight * 0.15D) {
            // active keeps the open handling from repeating on later layout passes.
            if (!this.view.active) {
                this.view.active = true;
                this.view.enterEditMode();
                if (this.view.keyboardListener != null) {
                    this.view.keyboardListener.onKeyboardOpened();
                }
            }
        } else {
            if (this.view.active) {
                if (this.view.editor.isEditing()) {
                    this.view.editor.setEditing(false, true);
                }
                this.view.exitEditMode();
                if (this.view.keyboardListener != null) {
                    this.view.keyboardListener.onKeyboardClosed();
                }
            }
            // Cleared on every pass that finds the keyboard closed.
            if (this.view.wasEdited) {
                this.view.wasEdited = false;
            }
        }
    }
}
