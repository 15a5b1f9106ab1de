package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * No-op, so OK only dismisses the dialog.
 */
final class NoOpDismissOkListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
