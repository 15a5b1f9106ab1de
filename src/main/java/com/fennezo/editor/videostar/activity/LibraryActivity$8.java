/*
 * Click listener that keeps its LibraryActivity and hands it to PermissionUtils as the activity
 * making the request.
 */
package com.fennezo.editor.videostar.activity;

import android.Manifest;
import android.view.View;

import com.fennezo.editor.videostar.effects.PermissionUtils;

/**
 * The permission-deny screen's button asks for storage access again (request code 10).
 */
class LibraryActivity$8 implements View.OnClickListener {
    final LibraryActivity activity;

    LibraryActivity$8(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Read and write storage access are asked for together in one request, under code 10.
        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
    }
}
