/*
 * Lets the owner allow or refuse muxer writes and hear when encoding starts and stops.
 */
package com.fennezo.editor.videostar_framework.decoder;

interface EncoderCallback {
    boolean canWrite(String str);

    void onStarted();

    void onStopped();
}
