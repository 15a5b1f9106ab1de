/*
 * Single no-argument callback that callers invoke to signal an action.
 */
package com.fennezo.editor.videostar.customui;

public interface ActionCallback {
    void onAction();
}
