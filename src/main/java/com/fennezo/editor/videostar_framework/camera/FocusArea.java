/*
 * Holds one focus rectangle and its weight, which focusAt copies into a Camera.Area.
 */
package com.fennezo.editor.videostar_framework.camera;

import android.graphics.Rect;

class FocusArea {
    public Rect area = null;
    int weight = 0;

    FocusArea(Rect rect, int weight) {
        this.area = rect;
        this.weight = weight;
    }
}
