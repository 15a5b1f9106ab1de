package com.fennezo.editor.videostar_framework.decoder.render;

import android.graphics.Bitmap;

/**
 * One captured frame of a reverse pass and its time in the source, in microseconds.
 */
class PooledFrame {
    Bitmap bitmap;
    long timestamp;
}
