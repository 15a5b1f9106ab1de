package com.fennezo.editor.videostar.filter;

import com.fennezo.editor.videostar.adapters.DownloadListener;

import java.util.HashMap;

/**
 * Adds flavour and filter selection events, each carrying a map of details, to the download
 * callbacks.
 */
public interface FilterSelectionListener extends DownloadListener {
    void onSelectingFlavour(HashMap<String, Object> flavorInfo);

    void onFilterSelected(HashMap<String, Object> filterInfo);
}
