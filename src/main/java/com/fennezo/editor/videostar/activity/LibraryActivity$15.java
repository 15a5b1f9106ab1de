/*
 * Holds the library screen so the confirm dialog's positive button can reach it, and deleteItems
 * does the work. No other answer is handled in this class.
 */
package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.effects.ConfirmCallback;

/**
 * Deletes the selected videos once the user confirms.
 */
class LibraryActivity$15 implements ConfirmCallback {
    final LibraryActivity activity;

    LibraryActivity$15(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClicked() {
        activity.deleteItems();
    }
}
