/*
 * Measures free and total space, in whole megabytes, on the file system holding the app directory,
 * and can keep checking free space in the background. start refuses when free space is not above
 * 200 MB; otherwise it stores the handler and listener and posts a MemoryCheckTask that reads them
 * back on each run. stop clears them together with the monitoring flag, so the next run does
 * nothing.
 */
package com.fennezo.editor.videostar.effects;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

public class MemoryMonitor {
    final static String TAG = MemoryMonitor.class.getSimpleName();

    final static long SCAN_INTERVAL = 30000;
    final static long MINIMUM_SPACE = 200;
    /**
     * Fallback root measured when StatFs rejects the app directory path.
     */
    private final static String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    MemoryErrorListener listener;
    Handler handler;

    final Runnable checkTask = new MemoryCheckTask(this);

    /**
     * volatile, so a stop() on one thread is seen by the next read in the check task on the
     * handler's thread.
     */
    volatile boolean monitoring;
	private String storagePath;

	public MemoryMonitor() {
		storagePath = AppUtils.getAppDirectory().getAbsolutePath();
	}
    public boolean hasEnoughMemory() {
        // Strictly above 200 MB: at exactly 200 start refuses, while MemoryCheckTask reports only
        // below 200, so a running monitor keeps going at exactly 200.
        if(getAvailableMegabytes() > MINIMUM_SPACE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean start(Handler handler, MemoryErrorListener listener) {
        if(!hasEnoughMemory()) {
            return false;
        }
        monitoring = true;
        this.handler = handler;
        this.listener = listener;
        // The first check comes one SCAN_INTERVAL (30000 ms) after start, since start has just
        // checked.
        this.handler.postDelayed(checkTask, SCAN_INTERVAL);
        return true;
    }

    public void stop() {
        // A check already posted stays in the handler queue but finds monitoring false, so it
        // neither reports nor reposts.
        monitoring = false;
        this.handler = null;
        this.listener = null;
    }

    public long getTotalMegabytes() {
        // memory statistics
        StatFs baseStat ;
		// StatFs throws IllegalArgumentException for a path it cannot read; the external storage
		// root is measured instead.
		try {
			baseStat = new StatFs(storagePath);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			baseStat = new StatFs(externalStorageRoot);
		}

        long blockCount = baseStat.getBlockCountLong();
        long blockSize = baseStat.getBlockSizeLong();
        // Block count times block size gives bytes; integer division by 1048576 rounds down, so
        // 100000 blocks of 4096 bytes (409,600,000 bytes) give 390.
        long totalSize = blockCount*blockSize;
        // convert to megabytes
        return totalSize / (1024*1024);
    }

    public long getAvailableMegabytes() {
        // memory statistics
        StatFs baseStat ;
		try {
			baseStat = new StatFs(storagePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			baseStat = new StatFs(externalStorageRoot);
		}
        long free = baseStat.getAvailableBlocksLong();
        long blockSize = baseStat.getBlockSizeLong();
        // Same rounding: free space of 200.9 MB reads as 200, which hasEnoughMemory counts as not
        // enough.
        long available = free * blockSize;
        // convert to megabytes
        return available / (1024*1024);
    }
}
