/*
 * Lowers the activity's playbackSpeed by one, then has updateSpeedLabel apply the new value to the
 * editor and the label.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class DecreaseSpeedListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    DecreaseSpeedListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playbackSpeed--;
        // e.g. 0 becomes -1, while -1 drops to -2 and is clamped back to -1.
        if (activity.playbackSpeed < -1) {
            activity.playbackSpeed = -1;
        }
        activity.updateSpeedLabel();
    }
}
