/*
 * On each click, calls removeOverlay on the activity's editor. The listener holds nothing but the
 * activity.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class SetEndStickerListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SetEndStickerListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editor.removeOverlay();
    }
}
