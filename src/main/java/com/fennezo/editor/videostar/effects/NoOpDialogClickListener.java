package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

/**
 * An on-click listener for dialog buttons that does nothing, so that the dialog is just closed.
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * AlertDialog closes itself after a button click, so an empty handler is enough.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    } // intentional no-op
}
