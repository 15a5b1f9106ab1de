/*
 * Supplies a wheel's item count and, for each position, its text and drawable.
 */
package com.fennezo.editor.videostar.customui.wheel_view;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {
    String getItemText(int position);

    Drawable getItemDrawable(int position);

    int getItemCount();
}
