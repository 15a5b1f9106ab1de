/*
 * Callback contract through which a bitmap paired with a string, and integer progress values, are
 * delivered.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Bitmap;

public interface AdapterListener {
    void onBitmapReady(Bitmap bitmap, String s);

    void onProgress(int progress);
}
