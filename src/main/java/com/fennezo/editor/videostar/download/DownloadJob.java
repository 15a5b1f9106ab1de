/*
 * Describes one download: its two source names, target file and item id. It runs the download on a
 * DownloadWorker, which reports to the progress listener set before start.
 */
package com.fennezo.editor.videostar.download;

import android.os.AsyncTask;

import java.io.File;

public class DownloadJob {
    private static final String logTag = DownloadJob.class.getSimpleName();
    private DownloadWorker worker;

    DownloadProgressListener progressListener;

    private String sourceUrl;
    private String alternateUrl;
    private String filePath;
    String fileName;

    int itemId;

    public void setProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
    }

    void configure(String url, String altUrl, String filePath, String fileName, int itemIndex) {
        this.sourceUrl = url;
        this.alternateUrl = altUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.itemId = itemIndex;
    }

    public void start() {
        // The parent folder is created first because the worker writes a temp file beside the
        // target and then renames it.
        File folder = new File((new File(filePath)).getParent());
        if(!folder.exists()) {
            folder.mkdirs();
        }

        worker = new DownloadWorker(this);
        // Arguments are passed in the order bucket, object key, file path, which is how the worker
        // reads them.
        worker.execute(sourceUrl, alternateUrl, filePath);
    }

    /**
     * True once the worker has ended, whether it reported back or was cancelled.
     */
    boolean isFinished() {
        return worker != null && worker.getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Before start there is no worker, so this does nothing; after start it asks the worker to
     * cancel, and the worker checks for that between reads.
     */
    public void cancel() {
        if (worker != null) {
            worker.cancel(true);
        }
    }
}
