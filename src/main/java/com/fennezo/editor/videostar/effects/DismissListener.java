package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * Calls onPositiveClicked however the dialog closes; with a null callback nothing happens.
 */
final class DismissListener implements DialogInterface.OnDismissListener {
    final ConfirmCallback callback;

    DismissListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.callback != null) {
            this.callback.onPositiveClicked();
        }
    }
}
