/*
 * Holds a mutable x, y position tied to the TextBounds that owns it, printed as "[x:…, y:…]".
 */
package com.fennezo.editor.videostar.customui.text;

class TextPoint {
    float x, y;
    final TextBounds owner;

    TextPoint(TextBounds textBounds, float x, float y) {
        owner = textBounds;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "[" + "x:" + x + ", y:" + y + "]";
    }
}
