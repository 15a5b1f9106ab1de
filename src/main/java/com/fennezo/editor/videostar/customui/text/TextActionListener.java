/*
 * Reports text modified, dragged or pinch-scaled by the user.
 */
package com.fennezo.editor.videostar.customui.text;

public interface TextActionListener {
    void onModified();

    void textMoved();

    void textScaled();
}
