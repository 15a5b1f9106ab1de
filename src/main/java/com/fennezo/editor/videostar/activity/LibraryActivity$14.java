package com.fennezo.editor.videostar.activity;

/**
 * Runs behind the editor, just after the validated movie opened it: the selection ends and My
 * Videos is listed again for the return.
 */
class LibraryActivity$14 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$14(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearSelection();
        activity.resumeVideoTabs();
    }
}
