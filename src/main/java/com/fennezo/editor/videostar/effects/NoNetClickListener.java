/*
 * Dialog button listener that calls the wrapped NoNetListener's onNoNetAvailable on click, doing
 * nothing when the listener is null; showNoNetDialog uses it for OK.
 */
package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

final class NoNetClickListener implements DialogInterface.OnClickListener {
    final NoNetListener noNetListener;

    NoNetClickListener(NoNetListener listener) {
        this.noNetListener = listener;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (this.noNetListener != null) {
            this.noNetListener.onNoNetAvailable();
        }
    }
}
