/*
 * Methods a frame-extraction client implements; ThumbnailGenerator calls onFrameGenerationError on
 * failures and releaseExtractor at the end of release.
 */
package com.fennezo.editor.videostar.videocreation;

import android.graphics.Bitmap;

public interface FrameCallback {
    void onFrameReceived(Bitmap thumbnail, String imageUri, int tileIndex);
    void onFrameGenerationError();
    boolean checkForFrameVisibility(long frameTime);
    void releaseExtractor();
}
