package com.fennezo.editor.videostar.download;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fennezo.editor.videostar.adapters.AdapterListener;

import java.io.File;

/**
 * Loads an image by its URL, keeping a copy in the cache folder named after the URL's hash, and
 * hands it with the URL to the listener on the main thread; null when it could not be loaded.
 */
public class LocalThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private final Context context;
    private final AdapterListener listener;
    private final String url;

    public LocalThumbnailTask(Context context, AdapterListener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        File file = new File(context.getCacheDir(), String.valueOf(params[0].hashCode()));
        if (!file.exists() && !AppUtils.downloadToFile(params[0], file)) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onBitmapReady(bitmap, url);
    }
}
