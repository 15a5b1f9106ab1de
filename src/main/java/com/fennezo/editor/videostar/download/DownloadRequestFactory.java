/*
 * Builds download jobs from gallery items. It also derives each item's target path and the
 * preference key that marks the item as downloaded. The path is the download folder plus the
 * item's source and position; the key is a fixed prefix plus the position.
 */
package com.fennezo.editor.videostar.download;

import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar_framework.util.PrefsHelper;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.io.File;

public class DownloadRequestFactory {
    private static final String logTag = DownloadRequestFactory.class.getSimpleName();

    public DownloadRequestFactory() {

    }

    public DownloadJob createRequest(MediaItem item) {
        DownloadJob job = new DownloadJob();
        // When the worker runs, the label becomes the bucket and the description becomes the
        // object key.
        job.configure(item.getLabel(), item.getDescription(),
                buildFilePath(item),
                buildFileName(item),
                item.getPosition());

        return job;
    }

    public static String buildFilePath(MediaItem item) {
        return ResourceFiles.getDownloadPath()
                + item.getSource()
                + File.separator
                + item.getPosition()
                + "";
    }

    private String buildFileName(MediaItem item) {
        return "Viztunes_" + item.getPosition();
    }

    public boolean isDownloaded(MediaItem item) {
        return PrefsHelper.getBoolean(buildFileName(item));
    }
}
