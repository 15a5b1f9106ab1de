package com.fennezo.editor.videostar.effects;

/**
 * Called on the thread of the handler given to MemoryMonitor.start, at most once per start.
 */
public interface MemoryErrorListener {
    /**
     * Callback to indicate a low memory condition.
     */
    void onMemoryError();
}
