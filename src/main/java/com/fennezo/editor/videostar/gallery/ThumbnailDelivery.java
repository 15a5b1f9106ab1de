/*
 * Runnable that ServerImageTask posts with a loaded bitmap. It hands the bitmap and the requested
 * file name to the task's callback, then clears the callback.
 */
package com.fennezo.editor.videostar.gallery;

import android.graphics.Bitmap;

class ThumbnailDelivery implements Runnable {

    final ServerImageTask task;
    final Bitmap bitmap;

    ThumbnailDelivery(ServerImageTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.callback.onBitmapReady(bitmap, task.fileNAme);
        task.callback = null;
    }
}
