/*
 * Listener contract that adds mode-change, filter-removal and filter-selection callbacks to the
 * download listener callbacks.
 */
package com.fennezo.editor.videostar.adapters;

import java.util.HashMap;

public interface FilterModeListener extends DownloadListener
{
    void changeMode(int n);

    void onRemoveFilter(int n);

    void onSelectingFilter(HashMap<String, Object> selected);

    void updateOnModeChanged(int n);
}
