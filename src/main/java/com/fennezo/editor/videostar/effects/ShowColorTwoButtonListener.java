package com.fennezo.editor.videostar.effects;

import android.content.Context;

/**
 * Colours both buttons once the dialog shows, since the buttons exist only then; the same as
 * ShowColorListener.
 */
final class ShowColorTwoButtonListener extends ShowColorListener {

    ShowColorTwoButtonListener(Context context) {
        super(context);
    }
}
