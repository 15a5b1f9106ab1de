/*
 * Single-method callback that FilterRenderer gives to every filter pass it creates, through
 * setListener.
 */
package com.fennezo.editor.videostar_framework.renderer;

public interface RenderListener {
    void onRequestRender();
}
