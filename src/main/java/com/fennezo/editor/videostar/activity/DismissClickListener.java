/*
 * Negative-button handler for the expiry dialog. It closes the dialog, which triggers
 * ExpiryDismissListener and finishes the activity.
 */
package com.fennezo.editor.videostar.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final DZExpiryActivity activity;

    DismissClickListener(DZExpiryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
