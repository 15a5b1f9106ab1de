/*
 * Backs a WheelAdapter's item count with a list that setItems must supply before getItemCount is
 * called.
 */
package com.fennezo.editor.videostar.customui.wheel_view;

import java.util.List;

public abstract class ListWheelAdapter<T> implements WheelAdapter {
    protected List<T> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
