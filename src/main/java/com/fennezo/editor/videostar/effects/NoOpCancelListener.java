package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * No-op, so Cancel only dismisses the dialog.
 */
final class NoOpCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
