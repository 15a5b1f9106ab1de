package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * No-op, so the negative button only dismisses the dialog.
 */
final class NoOpNegativeListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
