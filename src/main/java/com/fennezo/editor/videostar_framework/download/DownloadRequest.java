/*
 * Streams one HTTP response into a ".part" file beside the target and renames it to the target
 * only after the whole body is read and no cancel came, so a target file never holds a partial
 * body. On any IOException, cancel included, the partial file is deleted and a single failure is
 * reported. Each event is posted to the main looper in the order it happened: started, then
 * progress whenever the whole percent changes, then completed or failed.
 */
package com.fennezo.editor.videostar_framework.download;

import com.fennezo.editor.videostar.effects.AppUtils;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one on-demand file to its place, on its own thread. The file appears only once it
 * is complete. Callbacks come on the main thread.
 */
public class DownloadRequest {
    /** The download could not be read or written. */
    public static final int ERROR_IO = 1;
    /** The download was cancelled; the listeners show no failure for this code. */
    public static final int ERROR_CANCELLED = -4;

    private final String url;
    private final File target;
    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskQueueCallback callback;
    /**
     * Set by cancel() on the caller's thread and read by the download thread, hence volatile.
     */
    private volatile boolean cancelled;
    private Thread thread;

    DownloadRequest(String url, File target, int id) {
        this.url = url;
        this.target = target;
        this.id = id;
    }

    public void setCallback(TaskQueueCallback callback) {
        this.callback = callback;
    }

    public void start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "OnDemandDownload");
        thread.start();
    }

    public void cancel() {
        cancelled = true;
        // The loop checks the flag only after each read returns, so the interrupt is what can end
        // a read that is still waiting.
        if (thread != null)
            thread.interrupt();
    }

    private void download() {
        post(-1, 0);
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(AppUtils.serverUrl(url)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // getContentLength gives -1 when the server sends no length; progress then stays at 0
            // until completion posts 100.
            long length = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled)
                        throw new IOException("cancelled");
                    out.write(buffer, 0, read);
                    done += read;
                    // For a 20000-byte body, the first 8192-byte read gives 8192 * 100 / 20000 =
                    // 40. Only changed values are posted, so there are at most 101 progress
                    // events.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(-2, percent);
                    }
                }
            }
            // A cancel that arrives after the last read still fails here. A failed rename is
            // reported as ERROR_IO.
            if (cancelled || !partial.renameTo(target))
                throw new IOException("not saved");
            post(-3, 100);
        } catch (IOException e) {
            partial.delete();
            // The code is chosen from the flag, so any read error after cancel() reports
            // ERROR_CANCELLED.
            post(cancelled ? ERROR_CANCELLED : ERROR_IO, 0);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** what: -1 started, -2 progress, -3 completed, else an error code. */
    private void post(final int what, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the message runs on the main thread, so a callback set
                // after start() still receives the messages that have not run yet.
                if (callback == null)
                    return;
                if (what == -1)
                    callback.onTaskStarted();
                else if (what == -2)
                    callback.onTaskProgress(percent);
                else if (what == -3)
                    callback.onTaskCompleted();
                else
                    callback.onTaskFailed(what, id);
            }
        });
    }
}
