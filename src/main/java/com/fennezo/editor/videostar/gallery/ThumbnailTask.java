/*
 * Loads a thumbnail bitmap off the main thread and hands it to a ThumbnailListener on the main
 * thread, through AsyncTask's doInBackground and onPostExecute. It can decode an app resource
 * whose id is the given number. Otherwise, for a media id, it reads a cached JPEG named after the
 * id, and builds and caches one from the video when that file is missing. The external flag picks
 * the HD or SD thumbnail folder and how the thumbnail is built, so setExternal must run before
 * execute.
 */
package com.fennezo.editor.videostar.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = ThumbnailTask.class.getSimpleName();
    private int mediaId;
    private ThumbnailListener listener;
    private boolean fromResource = false;
    private String sourcePath;
    private boolean external=false;

    ThumbnailTask (ThumbnailListener listener, int i) {
        setTarget(listener, i);
        fromResource = false;
    }

    private void setTarget (ThumbnailListener listener, int i) {
        this.listener = listener;
        this.mediaId = i;
    }

    ThumbnailTask(ThumbnailListener thumbnailListener, int i, boolean b) {
        setTarget(thumbnailListener, i);
        fromResource = b;
    }

    /**
     * params[0] is the video file path, and it is what the listener receives as filePath unless
     * the resource branch replaces it with the id.
     */
    protected Bitmap loadThumbnail(String... params) {
        sourcePath  = params[0];
        Bitmap result = null;

        if (fromResource) {
            result     = BitmapFactory.decodeResource(DZDazzleApplication.getAppContext().getResources(), mediaId);
            sourcePath = String.valueOf(mediaId);
        }
        else {
            try {
                // With id -1 there is no cache file and no media store lookup; only the path-based
                // fallback below can produce a bitmap.
                if (mediaId != -1) {
                    File path = null;
                    if (external)
                        path   = new File(AppUtils.THUMBS_HD_DIR, String.valueOf(mediaId));
                    else
                        path   = new File(AppUtils.THUMBS_SD_DIR, String.valueOf(mediaId));


                    // A cached file wins over building a new one; for id 42 on the SD side the
                    // file read is THUMBS_SD_DIR/42.
                    if (path.exists()) {
                        result     = BitmapFactory.decodeFile(path.getPath());
                    } else {
                        if (external)
                            result = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        else
                            result = MediaStore.Video.Thumbnails.getThumbnail(DZDazzleApplication.getAppContext().getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);

                        if (result != null)
                            saveBitmap(result, String.valueOf(mediaId));
                    }
                }

                // The fallback builds a MINI_KIND thumbnail from the path only on the non-external
                // side; for id -1 the result is saved under the name -1.
                if (result == null) {
                    if (!external)
                        result = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.MINI_KIND);
                    if (result != null)
                        saveBitmap(result, String.valueOf(mediaId));
                }
            }
            catch (Exception e) {
                // Any exception while looking up or building the thumbnail makes the listener
                // receive null.
                result = null;
            }
        }

        return result;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the folder matching the external flag. It
     * creates the folder if needed and replaces any file of the same name. Write errors are
     * printed and not passed on.
     */
    private void saveBitmap(Bitmap bm, String name) {
        File dir = null;
        if (external)
            dir  = new File(AppUtils.THUMBS_HD_DIR);
        else
            dir  = new File(AppUtils.THUMBS_SD_DIR);

        String fname = name;

        if (!dir.exists())
            dir.mkdirs();

        File file   = new File (dir, fname);
        if (file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Runs on the main thread via onPostExecute; the listener reference is cleared afterwards so
     * the finished task no longer holds it.
     */
    protected void deliverResult(Bitmap bitmap) {
        listener.onThumbnailReceived(bitmap, sourcePath);
        listener = null;
    }

    void setExternal(boolean val) {
        external = val;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadThumbnail(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }
}
