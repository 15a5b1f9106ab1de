package com.fennezo.editor.videostar.activity;

/**
 * Runs behind the editor, just after the converted movie opened it: the selection ends and My
 * Videos is listed again for the return.
 */
class LibraryActivity$10 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$10(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearSelection();
        activity.resumeVideoTabs();
    }
}
