/*
 * Host-side hooks for EffectsPlayerFragment, each fired when a matching player event reaches the
 * fragment.
 */
package com.fennezo.editor.videostar_framework.player;

public interface EffectsPlayerCallback {
    void onPlay();

    void onSeek(long position);

    void onPause();

    void onRelease();

    void onResume();

    void onRefresh();
}
