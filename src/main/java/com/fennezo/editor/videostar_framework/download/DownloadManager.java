package com.fennezo.editor.videostar_framework.download;

/**
 * Hands out on-demand downloaders; each caller gets its own, with its own base url.
 */
public class DownloadManager {

    public static OnDemandDownloader getInstance() {
        return new OnDemandDownloader();
    }
}
