/*
 * Callbacks an adapter uses to start, cancel and query downloads, each keyed by the item's list
 * position.
 */
package com.fennezo.editor.videostar.adapters;

import com.fennezo.editor.videostar_framework.download.DownloadRequest;

public interface DownloadListener {
	void onStartDownload(DownloadRequest request, int position);

	void cancelDownload(int position);

	boolean isDownloading(int position);

	boolean isActiveDownload(int position);

}
