/*
 * Receives start and stop notices from FilterRenderer, plus an end notice.
 */
package com.fennezo.editor.videostar_framework.render;

public interface RenderListener {

    void onStart();
    void onStop();
    void onEnd();
}
