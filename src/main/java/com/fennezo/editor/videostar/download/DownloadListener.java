/*
 * Result callbacks for a download: the delivered text, or a failure.
 */
package com.fennezo.editor.videostar.download;

public interface DownloadListener {
    public void onDownloadComplete(String text);
    public void onDownloadFailed();
}
