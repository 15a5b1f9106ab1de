package com.fennezo.editor.videostar.decode.reverse;

/**
 * onProgress, and the onCompletion or onError issued at the end of run, are called on the engine's
 * own thread.
 */
public interface ReverseCallback {
    /**
     * Called whenever there is progress in the video reversing process. The progress value
     * varies from <code>0</code> to <code>100</code>.
     *
     * @param progress the progress in percentage
     */
    void onProgress(int progress);

    /**
     * Called when the video is successfully reversed.
     */
    void onCompletion();

    /**
     * Called when reversing the video fails.
     *
     * @param errorMessage the error message
     */
    void onError(String errorMessage);
}
