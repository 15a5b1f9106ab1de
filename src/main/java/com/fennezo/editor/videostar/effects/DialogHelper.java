/*
 * Shows a dialog with the disk-full message and one OK button whose listener does nothing, so
 * pressing it only closes the dialog.
 */
package com.fennezo.editor.videostar.effects;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.fennezo.editor.videostar.R;

public class DialogHelper {

    public static void showDiskFullDialog(Context context) {
        new AlertDialog.Builder(context, R.style.ReverseDialogTheme)
                .setMessage(R.string.disk_full_error_msg)
                .setPositiveButton(R.string.ok_button_text, new EmptyClickListener())
                .create()
                .show();
    }

}
