package com.fennezo.editor.videostar.activity;

/**
 * Ends the selection's action mode, if it is still open when this runs.
 */
class LibraryActivity$13 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$13(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mActionMode != null) {
            activity.mActionMode.finish();
        }
    }
}
