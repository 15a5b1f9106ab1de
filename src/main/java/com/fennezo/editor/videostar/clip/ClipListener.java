/*
 * Callbacks that report a requested seek position and a removed clip.
 */
package com.fennezo.editor.videostar.clip;

public interface ClipListener {
    void onSeekRequested(long pts);
    void onClipRemoved();
}
