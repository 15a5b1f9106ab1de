/*
 * Receives processed audio byte blocks with new and input timestamps, then onFinished.
 */
package com.fennezo.editor.videostar_framework.audio;

public interface AudioOutputListener {

    void onOutput(byte[] outBuffer, long timestamp, long originalTimestamp);
    void onFinished();

}
