package com.fennezo.editor.videostar.decode.reverse;

import java.util.ArrayDeque;

/**
 * Holds the captured frames of one chunk until they are written, and reuses the holders. Pending
 * frames come out newest first. Frames are width x height, the size of the capture.
 */
class FramePool {
    private final ArrayDeque<PooledFrame> pending = new ArrayDeque<>();
    private final ArrayDeque<PooledFrame> free = new ArrayDeque<>();

    FramePool(int width, int height) {
    }

    PooledFrame obtain() {
        PooledFrame frame = free.poll();
        return frame != null ? frame : new PooledFrame();
    }

    void addPending(PooledFrame frame) {
        pending.push(frame);
    }

    /**
     * The newest pending frame, or null when none is left.
     */
    PooledFrame pollPending() {
        return pending.poll();
    }

    int pendingCount() {
        return pending.size();
    }

    /**
     * Frees the frame's bitmap and keeps the holder for reuse.
     */
    void release(PooledFrame frame) {
        if (frame.bitmap != null) {
            frame.bitmap.recycle();
            frame.bitmap = null;
        }
        free.push(frame);
    }

    void clear() {
        while (!pending.isEmpty()) {
            release(pending.poll());
        }
        free.clear();
    }
}
