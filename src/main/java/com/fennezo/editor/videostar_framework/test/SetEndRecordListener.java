/*
 * On each click, calls resetSpeedEffect on the activity's editor. The listener holds nothing but
 * the activity.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class SetEndRecordListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SetEndRecordListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editor.resetSpeedEffect();
    }
}
