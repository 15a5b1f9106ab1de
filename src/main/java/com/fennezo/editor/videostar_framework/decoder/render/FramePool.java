package com.fennezo.editor.videostar_framework.decoder.render;

import java.util.ArrayDeque;

/**
 * The frames captured in one chunk of a reverse pass, newest first, and the spare frame objects
 * they are taken from. The decoder thread fills it while the reverse thread empties it, so every
 * method is synchronized.
 */
class FramePool {

    private final ArrayDeque<PooledFrame> free = new ArrayDeque<>();
    private final ArrayDeque<PooledFrame> inUse = new ArrayDeque<>();

    /**
     * The captured bitmaps are width × height; the pool holds them as they come.
     */
    FramePool(int width, int height) {
    }

    synchronized PooledFrame obtain() {
        PooledFrame frame = free.poll();
        return frame != null ? frame : new PooledFrame();
    }

    synchronized void pushFront(PooledFrame frame) {
        inUse.addFirst(frame);
    }

    /**
     * The most recently pushed frame, or null when none is left.
     */
    synchronized PooledFrame takeInUse() {
        return inUse.pollFirst();
    }

    /**
     * Recycles the frame's bitmap and keeps the frame for reuse.
     */
    synchronized void release(PooledFrame frame) {
        if (frame.bitmap != null) {
            frame.bitmap.recycle();
            frame.bitmap = null;
        }
        free.add(frame);
    }

    synchronized int getInUseCount() {
        return inUse.size();
    }

    synchronized void releaseAll() {
        while (!inUse.isEmpty()) {
            release(inUse.pollFirst());
        }
        free.clear();
    }
}
