/*
 * Loads a thumbnail for a file name on a background thread. It reads from a local cache directory
 * first, and otherwise opens a URL built from the name and saves the downloaded image back into
 * that directory. onPostExecute posts either a ThumbnailDelivery or a FailureNotifier to the main
 * looper. Both call the callback without a null check, so setCallback has to be called before the
 * task runs. A failure inside doInBackground ends in a null result instead of an exception.
 */
package com.fennezo.editor.videostar.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.AdapterListener;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerImageTask extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    AdapterListener callback;
    /**
     * Set from the first parameter in doInBackground, and passed along with the bitmap by
     * ThumbnailDelivery.
     */
    String fileNAme;

    public ServerImageTask(Context context) {
        this.context = context;
    }

    private boolean loading = false;

    /**
     * Writes a square copy, scaled to the thumbnail_width_height dimension, as a quality-100 JPEG
     * and replaces any existing file. A write failure is only printed, so the caller still gets
     * its unscaled bitmap.
     */
    private void saveBitmap(Bitmap bmFinalImage, File desFile) {
        Resources r = context.getResources();
        float px = r.getDimension(R.dimen.thumbnail_width_height);

        Bitmap image = Bitmap.createScaledBitmap(bmFinalImage, (int) px, (int) px, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        if (desFile.exists()) {
            desFile.delete();
        }
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(desFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap bitmap = null;
        HttpURLConnection connection = null;

        InputStream is = null;
        try {
            // Stored before any I/O, so the delivery reports the name that was requested.
            fileNAme = params[0];
            Log.e("DZLoadServerImageTask", "doInBackground: " + params[0]);
            File dir = new File(AppUtils.THUMBS_SD_DIR);
            if (!dir.exists())
                dir.mkdirs();
            // The cache file takes the parameter as its name, so "clip.jpg" maps to
            // THUMBS_SD_DIR/clip.jpg. Whether it exists decides between decoding locally and
            // downloading.
            File desFile = new File(dir.getPath() + File.separator + params[0]);
            try {
                if (desFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(desFile.getPath());
                } else {
                    try {
                        connection = (HttpURLConnection) new URL(AppUtils.getLocalFilePath(DZDazzleApplication.getAppContext(), params[0])).openConnection();
                        // 30-second connect and read limits. A stalled server throws a timeout,
                        // which the catch below turns into a null bitmap.
                        connection.setConnectTimeout(30 * 1000);
                        connection.setReadTimeout(30 * 1000);
                        connection.setInstanceFollowRedirects(true);
                        is = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        // If decodeStream returned null, scaling in saveBitmap fails, and the
                        // catch below sets the result to null.
                        saveBitmap(bitmap, desFile);

                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            } catch (Exception e) {
                bitmap = null;
            }

        } catch (Exception e) {
            Log.e("DZLoadServerImageTask", "doInBackground: exception");
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Log.d("DZLoadServerImageTask", "onPostExecute() returned: ");

        Handler handler = new Handler(Looper.getMainLooper());

        if (bitmap != null) {

            Log.e("DZLoadServerImageTask", "onPostExecute: bitmap not null ");

            handler.post(new ThumbnailDelivery(this, bitmap));
        } else {

            Log.e("DZLoadServerImageTask", "onPostExecute: bitmap null");

            handler.post(new FailureNotifier(this));
        }

        // saveBitmap is the only user of context, and it has already run in doInBackground.
        context = null;
    }

    public void setCallback(AdapterListener callback) {
        this.callback = callback;
    }
}
