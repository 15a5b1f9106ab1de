/*
 * Receives percentage updates while a conversion runs, then its final outcome.
 */
package com.fennezo.editor.videostar.transcode;

public interface ConversionListener {
    void onProgress(int progress);
    void onConversionFinished(boolean result, int completedCount);
}
