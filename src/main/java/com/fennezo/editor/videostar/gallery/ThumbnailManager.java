package com.fennezo.editor.videostar.gallery;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.AdapterListener;
import com.fennezo.editor.videostar.download.LocalThumbnailTask;

import java.util.ArrayList;

/**
 * Provides an easy access to the thumbnail of a video.
 */
public class ThumbnailManager implements AdapterListener, ThumbnailListener {
    private static final String TAG = ThumbnailManager.class.getSimpleName();

    /**
     * Static, so all instances share them. Only the first instance creates them, fixes the size
     * and becomes the cache's owner.
     */
    private static LruCache<String, Bitmap> cache = null;
    private static ArrayList<String> pendingKeys;
    private static ArrayList<String> deliveredKeys;

    private ThumbnailListener listener;
    private boolean forceReload = false;

    public ThumbnailManager(ThumbnailListener listener) {
        this.listener = listener;

        // One eighth of the maximum heap in KiB. Example: a 256 MiB heap gives 262,144 / 8 =
        // 32,768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        Log.e(TAG, "DZGalaryThumbnailManager: " + cacheSize);

        if (cache == null) {
            cache = new ThumbnailCache(this, cacheSize);
            pendingKeys = new ArrayList<>();
            deliveredKeys = new ArrayList<>();
        }
    }

    /**
     * Return the cached thumbnail for the video pointed to by the argument path. If it isn't
     * cached, it is generated asynchronously in a separate thread and <code>null</code> is
     * returned; once generated, the cache gets updated and
     * {@link ThumbnailListener#onThumbnailReceived(Bitmap, String)} is called.
     *
     * @param path the path of the video file to generate thumbnail from
     */
    public Bitmap getThumbnail(String path) {
        // The key is the path's hash code as a decimal string, the same form onBitmapReady stores
        // under.
        String key = String.valueOf(path.hashCode());
        Bitmap thumbnail = cache.get(key);

        // pendingKeys prevents a second task for a key already loading. A key stays pending until
        // a non-null bitmap arrives, so a failed load isn't started again.
        if (thumbnail == null && !pendingKeys.contains(key)) {
            pendingKeys.add(key);
            (new LocalThumbnailTask(DZDazzleApplication.getAppContext(), this, path))
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }

        return thumbnail;
    }

    /**
     * The raw path is the key, the form onThumbnailReceived stores under. mediaId is the video's
     * MediaStore id, which names its cached thumbnail file.
     */
    public Bitmap getThumbnailWithSize(String path, int mediaId) {
        String key = path;
        Bitmap thumbnail = cache.get(key);

        if (thumbnail == null && !pendingKeys.contains(key)) {
            pendingKeys.add(key);
            ThumbnailTask task = new ThumbnailTask(this, mediaId);
            task.setExternal(forceReload);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        }

        return thumbnail;
    }

    /**
     * Detaches the listener and empties the cache and lists shared by all instances.
     */
    public void clear() {
        listener = null;
        for(String key : deliveredKeys) {
            if (cache.get(key) != null)
                cache.remove(key);
        }

        deliveredKeys.clear();

        cache.evictAll();
        pendingKeys.clear();
    }

    @Override
    public void onProgress(int positon) {

    }

    /**
     * Called by the async tasks with the bitmap for a path; the bitmap is cached under the
     * hash of the path.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap, String path) {
        String key = String.valueOf(path.hashCode());
        if (bitmap != null) {
            cache.put(key, bitmap);
            pendingKeys.remove(key);
        }

        // Delivered only while a listener is attached; a null bitmap is delivered too. After
        // clear, the bitmap is still cached but nobody is told.
        if (listener != null) {
            listener.onThumbnailReceived(bitmap, path);
            deliveredKeys.add(key);
        }
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    /**
     * Keyed by the id as a decimal string, which is also the task's argument.
     */
    public Bitmap getThumbnailById(final int presentationId) {
        Bitmap thumbnail = cache.get(String.valueOf(presentationId));

        if (thumbnail == null && !pendingKeys.contains(String.valueOf(presentationId))) {
            pendingKeys.add(String.valueOf(presentationId));
            new ThumbnailTask(this, presentationId, true)
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(presentationId));
        }

        return thumbnail;
    }

    public Bitmap getRecommendedThumbnail(String path) {
        // here, the path is the name

        String key = String.valueOf(path.hashCode());
        // Same hash key form as getThumbnail and onBitmapReady.
        Bitmap thumbnail = cache.get(key);

        if (thumbnail == null) {
            Log.d(TAG, "getRecommnededVideoImage: thumbnail is null fetch it again ");

            if (!pendingKeys.contains(key)) {
                pendingKeys.add(key);
                ServerImageTask serverImageTask = new ServerImageTask(DZDazzleApplication.getAppContext());
                serverImageTask.setCallback(this);
                serverImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

            }
        } else {
            Log.e(TAG, "getRecommnededVideoImage: loading from chache ");
        }

        return thumbnail;
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String path) {
        // Stored under the path as given; a null thumbnail leaves the key pending.
        if (thumbnail != null) {
            cache.put(path, thumbnail);
            pendingKeys.remove(path);
        }

        if (listener != null) {
            listener.onThumbnailReceived(thumbnail, path);
            deliveredKeys.add(path);
        }
    }
}
