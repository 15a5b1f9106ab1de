/*
 * On each click, calls resetFrame on the activity's editor. The listener holds nothing but the
 * activity.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class SetEndVideoListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SetEndVideoListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editor.resetFrame();
    }
}
