/*
 * Receives a finished thumbnail, possibly null, and the string it was made for.
 */
package com.fennezo.editor.videostar.gallery;

import android.graphics.Bitmap;

public interface ThumbnailListener {
    void onThumbnailReceived(Bitmap bitmap, String filePath);
}
