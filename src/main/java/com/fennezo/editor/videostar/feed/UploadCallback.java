/*
 * Reports whether an upload finished or failed, with a message on failure.
 */
package com.fennezo.editor.videostar.feed;

public interface UploadCallback {
    void onUploadComplete();

    void onError(String errorMsg);
}
