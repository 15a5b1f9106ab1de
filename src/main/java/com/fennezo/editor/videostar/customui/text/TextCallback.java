/*
 * Hooks for layout finished, font lookup by index and editing started.
 */
package com.fennezo.editor.videostar.customui.text;

import android.graphics.Typeface;

public abstract interface TextCallback {
    void finishedUpdateLayout();

    Typeface getFont(int fontIndex);

    void updateEditing();
}
