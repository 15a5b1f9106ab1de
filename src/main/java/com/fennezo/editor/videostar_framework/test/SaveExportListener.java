/*
 * On click, asks the editor for a new MediaController and keeps it on the activity as exportTask.
 * It then exports to savedExport.mp4 at the external storage root and reports through a
 * SaveListener.
 */
package com.fennezo.editor.videostar_framework.test;

import android.os.Environment;
import android.view.View;

class SaveExportListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SaveExportListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exportTask = activity.editor.createMediaController();
        activity.exportTask.export(Environment.getExternalStorageDirectory() + "/savedExport.mp4", new SaveListener(this));
    }
}
