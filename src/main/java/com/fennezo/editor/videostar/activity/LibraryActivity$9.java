package com.fennezo.editor.videostar.activity;

import android.view.View;

/**
 * Hides the converter's layout once the converter has finished.
 */
class LibraryActivity$9 implements Runnable {
    final LibraryActivity activity;
    final View progress;

    LibraryActivity$9(LibraryActivity activity, View progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        progress.setVisibility(View.GONE);
    }
}
