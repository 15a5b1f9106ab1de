package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.DialogUtils;

/**
 * Tells the user that a clip could not be converted.
 */
class LibraryActivity$11 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$11(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogUtils.showToast(activity, R.string.error_converter);
    }
}
