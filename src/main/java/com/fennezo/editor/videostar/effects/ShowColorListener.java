/*
 * Gives the positive and negative buttons of a support AlertDialog the same text colour from
 * resources when the dialog is shown.
 */
package com.fennezo.editor.videostar.effects;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.fennezo.editor.videostar.R;

/**
 * Colours both buttons once the dialog shows, since the buttons exist only then.
 */
class ShowColorListener implements DialogInterface.OnShowListener {
    final Context context;

    ShowColorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The colour is resolved from the context on each show; a dialog of any other type fails
        // the cast with ClassCastException.
        int color = ContextCompat.getColor(context, R.color.save_changes_dialog_button_text_positive_color);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }
}
