package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fennezo.editor.videostar.customui.wheel_view.ListWheelAdapter;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.util.HashMap;

/**
 * Feeds one list of filter maps to the effect wheel: the filter's name and image. Null entries
 * are the padding slots and show nothing.
 */
class WheelDataSource extends ListWheelAdapter<HashMap<String, Object>> {
    private final Context context;

    WheelDataSource(Context context) {
        this.context = context;
    }

    HashMap<String, Object> getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public String getItemText(int position) {
        HashMap<String, Object> item = getItem(position);
        return item == null ? null : String.valueOf(item.get("FILTER_NAME"));
    }

    @Override
    public Drawable getItemDrawable(int position) {
        HashMap<String, Object> item = getItem(position);
        return item == null ? null : AppUtils.loadDrawable(context, (Integer) item.get("IMAGE"), context.getResources());
    }
}
