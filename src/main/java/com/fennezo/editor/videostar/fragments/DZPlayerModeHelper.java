/*
 * Extends DZEditModeHelper with player-mode hooks: applying a flavour from a result map,
 * refreshing purchase UI, overlay seek enabling, end-of-audio and end-of-video actions, bar
 * heights, current mode, fragment attachment and theme volume.
 */
package com.fennezo.editor.videostar.fragments;

import android.support.v4.app.Fragment;

import java.util.HashMap;

public interface DZPlayerModeHelper extends DZEditModeHelper {

    void updateFlavour(HashMap<String, Object> resultData);

    void updatePurchaseUI();

    void setEnableRecyclerViewOverlay(boolean seekEnabled);

    void onEndOfAudioInstantAction();

    void onEndOfVideoInstantAction();

    float getToolbarHeight();

    int getCurrentMode();

    void attachedFragment(Fragment fragment);

    void updateThemeVolume(int volume);

    int getIABarHeight();
}
