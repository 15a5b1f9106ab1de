/*
 * Ends DZExpiryActivity whenever its dialog is dismissed, whether by a button or by cancelling, so
 * the screen never outlives the dialog.
 */
package com.fennezo.editor.videostar.activity;

import android.content.DialogInterface;
import android.util.Log;

class ExpiryDismissListener implements DialogInterface.OnDismissListener {
    final DZExpiryActivity activity;

    ExpiryDismissListener(DZExpiryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.v(DZExpiryActivity.TAG, "onDismiss, ");
        activity.finish();
    }
}
