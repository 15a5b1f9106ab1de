package com.fennezo.editor.videostar.gallery;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The thumbnail manager's memory cache; entries are weighed in KiB, so the size given is in KiB.
 */
class ThumbnailCache extends LruCache<String, Bitmap> {
    final ThumbnailManager manager;

    ThumbnailCache(ThumbnailManager manager, int maxSizeKb) {
        super(maxSizeKb);
        this.manager = manager;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
