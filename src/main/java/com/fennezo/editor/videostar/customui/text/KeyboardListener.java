/*
 * Callbacks for the soft keyboard opening and closing.
 */
package com.fennezo.editor.videostar.customui.text;

public interface KeyboardListener {
    void onKeyboardClosed();
    void onKeyboardOpened();
}
