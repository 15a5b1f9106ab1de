package com.fennezo.editor.videostar.download;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fennezo.editor.videostar.adapters.AdapterListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image by its URL, keeping a copy in the cache folder named after the URL's hash, and
 * hands it with the URL to the listener on the main thread; null when it could not be loaded.
 */
public class LocalThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = LocalThumbnailTask.class.getSimpleName();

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
        if (!file.exists()) {
            File temp = new File(file.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(AppUtils.serverUrl(params[0])).openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                temp.renameTo(file);
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: " + e);
                temp.delete();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onBitmapReady(bitmap, url);
    }
}
