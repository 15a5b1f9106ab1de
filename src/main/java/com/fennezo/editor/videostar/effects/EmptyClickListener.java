/*
 * Click listener with an empty body, for dialog buttons that only need to close the dialog.
 */
package com.fennezo.editor.videostar.effects;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
