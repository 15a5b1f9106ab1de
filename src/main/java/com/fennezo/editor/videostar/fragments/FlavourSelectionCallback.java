/*
 * Callback pair for choosing a flavour by its info map, or removing it.
 */
package com.fennezo.editor.videostar.fragments;

import java.util.HashMap;

public interface FlavourSelectionCallback {
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo);

    public void onRemoveFlavour();
}
