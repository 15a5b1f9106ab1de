/*
 * Converts a worker's byte counts into a whole percent for the owning job's listener, and prints
 * errors.
 */
package com.fennezo.editor.videostar.download;

class ProgressCallback {
    final DownloadWorker worker;

    ProgressCallback(DownloadWorker worker) {
        this.worker = worker;
    }

    public void onProgressChanged(int id, long done, long total) {
        if(this.worker.owner.progressListener != null) {
            // For example, 1024 of 4096 bytes gives 0.25 * 100 = 25; the float casts prevent
            // integer division, which would give 0.
            this.worker.owner.progressListener.onProgressChanged((int)(((float) done / (float) total) * 100), this.worker.owner.itemId);
        }
    }

    public void onError(int id, Exception ex) {
        ex.printStackTrace();
    }
}
