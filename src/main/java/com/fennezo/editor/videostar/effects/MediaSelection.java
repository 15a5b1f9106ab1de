/*
 * Holds one media path and its Uri in a process-wide object, so a selection made on one screen can
 * be read on another.
 */
package com.fennezo.editor.videostar.effects;

import android.net.Uri;

import java.io.File;

public class MediaSelection {
    private static MediaSelection instance;

    private String path;
    private Uri uri;

    private MediaSelection() {}

    public static MediaSelection getInstance() {
        if(instance == null) {
            instance = new MediaSelection();
        }
        return instance;
    }

    public void setSelection(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public void clearSelection() {
        path = null;
        uri = null;
    }

    public boolean hasValidSelection() {
        // Checks the file system on each call, so a selection whose file was deleted after
        // setSelection reports false even though both fields are still set.
        return (this.path != null && this.uri != null && new File(path).exists());
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
