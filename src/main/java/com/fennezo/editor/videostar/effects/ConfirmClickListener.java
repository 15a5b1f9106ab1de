/*
 * Dialog button listener that calls the wrapped callback's onPositiveClicked on any click, and
 * does nothing when the callback is null.
 */
package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ConfirmCallback callback;

    ConfirmClickListener(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (this.callback != null) {
            this.callback.onPositiveClicked();
        }
    }
}
