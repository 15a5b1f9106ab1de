package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.effects.DialogHelper;

/**
 * Tells the user that the conversion stopped because the device is full.
 */
class LibraryActivity$12 implements Runnable {
    final LibraryActivity activity;

    LibraryActivity$12(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DialogHelper.showDiskFullDialog(activity);
    }
}
