/*
 * Receives a text item's position, size, rotation angle and visibility.
 */
package com.fennezo.editor.videostar.customui.text;

public abstract interface TransformListener {
    void onNewPosition(float xPos, float yPos, float width, float height);

    void onRotation(float angle);

    void onVisible(boolean visibility);
}
