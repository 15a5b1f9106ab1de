package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * Calls onPositiveClicked on the positive button; with a null callback the dialog just closes.
 */
final class TwoButtonOkListener implements DialogInterface.OnClickListener {
    final ConfirmCallback callback;

    TwoButtonOkListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.callback != null) {
            this.callback.onPositiveClicked();
        }
    }
}
