/*
 * On each click, stops the external music on the activity's editor, which the listener reaches
 * through the activity.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class ClearMusicListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    ClearMusicListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.editor.stopExternalMusic();
    }
}
