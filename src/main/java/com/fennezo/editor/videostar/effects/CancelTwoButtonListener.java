package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * Calls onPositiveClicked when the dialog is cancelled; with a null callback nothing happens.
 */
final class CancelTwoButtonListener implements DialogInterface.OnCancelListener {
    final ConfirmCallback callback;

    CancelTwoButtonListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.callback != null) {
            this.callback.onPositiveClicked();
        }
    }
}
