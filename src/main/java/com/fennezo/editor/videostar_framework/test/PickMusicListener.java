/*
 * On each click, sets the editor's external music to song.mp3 at the root of external storage,
 * building the path anew each time.
 */
package com.fennezo.editor.videostar_framework.test;

import android.os.Environment;
import android.view.View;

class PickMusicListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    PickMusicListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String path = Environment.getExternalStorageDirectory() + "/song.mp3";
        activity.editor.setExternalMusic(path);
    }
}
