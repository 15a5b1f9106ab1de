package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * Calls onPositiveClicked on Retry; with a null callback the dialog just closes.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
    final ConfirmCallback callback;

    RetryClickListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.callback != null) {
            this.callback.onPositiveClicked();
        }
    }
}
