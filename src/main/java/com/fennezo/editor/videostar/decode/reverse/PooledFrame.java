package com.fennezo.editor.videostar.decode.reverse;

import android.graphics.Bitmap;

/**
 * One captured frame of the source and its time in µs.
 */
class PooledFrame {
    Bitmap bitmap;
    long timestamp;
}
