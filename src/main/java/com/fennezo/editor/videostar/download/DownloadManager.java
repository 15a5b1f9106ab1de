/*
 * Queues download jobs by item id, at most one per id, and relays their progress events to a
 * manager listener. workers and itemIds are parallel lists, so an entry's position in one is its
 * position in the other. When a listener is set, finished or failed jobs are removed from both
 * lists before the listener is told. An optional map supplied from outside records a per-item
 * percentage.
 */
package com.fennezo.editor.videostar.download;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager implements DownloadProgressListener {
    private static final String logTag = DownloadManager.class.getSimpleName();
    private final DownloadManagerListener listener;
    /**
     * Shared with the caller and only updated once set: 0 when an item is queued, then the latest
     * percent on each progress event.
     */
    private HashMap<Integer, Integer> indexMap;
    private ArrayList<Integer> itemIds;
    private ArrayList<DownloadJob> workers ;

    public DownloadManager(DownloadManagerListener listener) {
        this.itemIds = new ArrayList<Integer>();
        this.workers = new ArrayList<DownloadJob>();
        this.listener = listener;
    }

    public void cancelAll() {
        for(DownloadJob worker: workers) {
           worker.cancel();
        }
    }

    @Override
    public void onStarted(int itemIndex) {
        if(listener != null) {
            listener.onStarted(itemIndex);
        }
    }

    @Override
    public void onProgressChanged(int percent, int itemIndex) {
        if(listener != null) {
            if(indexMap != null)
                indexMap.put(itemIndex, percent);

            listener.onFinished(itemIndex);
        }
    }

    public void addDownload(DownloadJob job, int itemIndex) {
        // A duplicate id is ignored, so an item already queued is not fetched twice.
        if(!itemIds.contains(itemIndex)) {
            itemIds.add(itemIndex);
            // The listener is set before start so that the worker's onPreExecute onStarted call
            // reaches this manager.
            job.setProgressListener(this);
            workers.add(job);

            if(indexMap != null) {
                indexMap.put(itemIndex, 0);
            }

            job.start();
        }
    }

    public void setIndexMap(HashMap<Integer, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    @Override
    public void onFinished(int itemIndex) {
        if(listener != null) {
            int idx = itemIds.indexOf((Integer) itemIndex);
            workers.remove(idx);
            // The id is removed by position rather than by value, which keeps the two lists
            // aligned.
            int fileIdx = itemIds.remove(idx);
            listener.onRemoved(fileIdx);
        }
    }

    @Override
    public void onMoved(int newIndex, int itemIndex) {
        if(listener != null) {
            int idx = itemIds.indexOf((Integer) itemIndex);
            workers.remove(idx);
            int fileIdx = itemIds.remove(idx);
            listener.onMoved(newIndex, fileIdx);
        }
    }

    /**
     * Drops the jobs whose worker ended without reporting back (a cancelled one), so their items can
     * be queued again.
     */
    public void refresh() {
        for (int i = workers.size() - 1; i >= 0; i--) {
            if (workers.get(i).isFinished()) {
                workers.remove(i);
                itemIds.remove(i);
            }
        }
    }

    public boolean isDownloading(int itemIndex) {
        return itemIds.contains(itemIndex);
    }
}
