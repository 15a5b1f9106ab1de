/*
 * Runs download requests and reports their events to a TaskQueueListener by integer id. Each
 * enqueued request is started at once and gets this queue as its callback. The head of the id and
 * request lists is taken to be the request that start, progress and completion events belong to,
 * while a failure event names its own id. Progress values go into a map supplied through
 * setProgressMap, keyed by id.
 */
package com.fennezo.editor.videostar.gallery;

import com.fennezo.editor.videostar_framework.download.DownloadRequest;
import com.fennezo.editor.videostar_framework.download.TaskQueueCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskQueue implements TaskQueueCallback {
    private static final String TAG = TaskQueue.class.getSimpleName();
    private final TaskQueueListener listener;
    /**
     * Kept index-aligned with tasks: the id at position n belongs to the request at position n, so
     * every add or remove touches both lists.
     */
    private ArrayList<Integer> pendingIds = new ArrayList<Integer>();
    private ArrayList<DownloadRequest> tasks = new ArrayList<DownloadRequest>();
    private HashMap<Integer, Integer> progressMap;

    public TaskQueue(TaskQueueListener listener) {
        this.listener = listener;
    }

    public void cancelAll() {
        for(DownloadRequest t: tasks) {
            t.setCallback(null);
            t.cancel();
        }

        tasks.clear();
        pendingIds.clear();
    }

    /**
     * Cancels the request for this id if it is queued and leaves both lists as they are; an
     * unknown id does nothing.
     */
    public void cancel(int i) {
        int index = pendingIds.indexOf(i);
        if(index > -1)
            tasks.get(index).cancel();
    }

    /**
     * Removes the failed entry wherever it sits, found by its id rather than taken from the head,
     * then reports that id with the error code.
     */
    @Override
    public void onTaskFailed(int errorCode, int taskId) {
        if(listener!=null && tasks.size() > 0) {
            int index = pendingIds.indexOf(taskId);
            tasks.remove(index);

            int id = pendingIds.remove(index);
            listener.onFailed(errorCode, id);
        }
    }

    public void enqueue(DownloadRequest task, int id) {
        // A second request passed with an id already queued is ignored and never started.
        if(!pendingIds.contains(id)) {
            pendingIds.add(id);
            task.setCallback(this);

            tasks.add(task);
            task.start();
        }
    }

    public void setProgressMap(HashMap<Integer, Integer> e) {
        this.progressMap = e;
    }

    @Override
    public void onTaskStarted() {
        if(listener!=null)
            listener.onStarted(pendingIds.get(0));
    }

    public boolean isQueued(int i) {
        return pendingIds.contains(i);
    }

    @Override
    public void onTaskCompleted() {
        if(listener!=null && tasks.size() > 0) {
            tasks.remove(0);
            int id = pendingIds.remove(0);

            listener.onCompleted(id);
        }
    }

    public boolean isCurrent(int i) {
        return pendingIds.size()>0 && pendingIds.get(0) != null && pendingIds.get(0) == i;
    }

    @Override
    public void onTaskProgress(int i) {
        if(listener!=null) {
            progressMap.put(pendingIds.get(0), i);
            listener.onUpdated(pendingIds.get(0));
        }
    }
}
