/*
 * Runnable that MemoryMonitor posts to its handler to check free storage. While monitoring is on,
 * free space below 200 MB calls the listener once and ends the checks; otherwise the task posts
 * itself again 30000 ms later.
 */
package com.fennezo.editor.videostar.effects;

import android.util.Log;

class MemoryCheckTask implements Runnable {
    final MemoryMonitor monitor;

    MemoryCheckTask(MemoryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // If stop() nulls the handler or listener after the monitoring check has passed, the
        // resulting NullPointerException is caught and no further check is scheduled.
        try {
            if (monitor.monitoring) {
                if (monitor.getAvailableMegabytes() < MemoryMonitor.MINIMUM_SPACE) {
                    Log.e(MemoryMonitor.TAG, "MemoryAnalyserTask: low memory");
                    monitor.listener.onMemoryError();
                } else {
                    monitor.handler.postDelayed(monitor.checkTask, MemoryMonitor.SCAN_INTERVAL);
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
