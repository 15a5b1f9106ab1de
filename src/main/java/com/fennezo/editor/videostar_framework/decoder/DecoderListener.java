/*
 * Adds suspend and buffer-flush callbacks to DecoderListener2 events.
 */
package com.fennezo.editor.videostar_framework.decoder;

interface DecoderListener extends DecoderListener2 {
    void suspend();
    void flushBuffers();
}
