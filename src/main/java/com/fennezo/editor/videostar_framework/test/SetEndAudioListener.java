/*
 * On each click, calls resetAudioEffect on the activity's editor. The listener holds nothing but
 * the activity.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class SetEndAudioListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SetEndAudioListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editor.resetAudioEffect();
    }
}
