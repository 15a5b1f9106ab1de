package com.fennezo.editor.videostar.customui;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.wheel_view.SelectionListener;

import java.util.HashMap;

/**
 * Applies the wheel's choices as FilterAdapter does for the effect bar: a tap on a filter makes it
 * the active one (one filter at a time, video or audio) and tells the host; a tap on the active
 * filter removes it. Turning the wheel changes nothing.
 */
class WheelChangeListener implements SelectionListener {

    final WheelFilterView view;

    WheelChangeListener(WheelFilterView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(int position) {
        boolean video = view.wheelView.getCurrentMode() == 0;
        HashMap<String, Object> item = (video ? view.videoAdapter : view.audioAdapter).getItem(position);
        if (item == null) {
            return;
        }
        int filterType = (Integer) item.get("FILTER_TYPE");
        HashMap<String, Object> active = filterType == 1
                ? DZDazzleApplication.getActiveVideoFilter() : DZDazzleApplication.getActiveAudioFilter();
        if (active != null && active.get("FILTER_ID").equals(item.get("FILTER_ID"))) {
            if (filterType == 1) {
                DZDazzleApplication.setActiveVideoFilter(null);
            } else {
                DZDazzleApplication.setActiveAudioFilter(null);
            }
            view.selectedVideoIndex = -1;
            view.selectedAudioIndex = -1;
            view.wheelView.setSelectedItem(-1);
            if (view.filterSelectionCallback != null) {
                view.filterSelectionCallback.onRemoveFilter(filterType);
            }
            return;
        }
        if (filterType == 1) {
            DZDazzleApplication.setActiveVideoFilter(item);
            DZDazzleApplication.setActiveAudioFilter(null);
        } else {
            DZDazzleApplication.setActiveVideoFilter(null);
            DZDazzleApplication.setActiveAudioFilter(item);
        }
        view.selectedVideoIndex = video ? position : -1;
        view.selectedAudioIndex = video ? -1 : position;
        view.wheelView.setSelectedItem(position);
        if (view.filterSelectionCallback != null) {
            view.filterSelectionCallback.onSelectingFilter(item);
        }
    }

    @Override
    public void onItemChanged(int position) {
    }
}
