/*
 * Receives the outcome of a reversal: progress percentages while it runs, then either onFinished
 * or onError.
 */
package com.fennezo.editor.videostar_framework.decoder.render;

public interface ReverseStatusListener {
    void onFinished();

    void onError(String reason);

    void onProgress(int percent);
}
