/*
 * Single callback that SeekController uses to report that segments changed.
 */
package com.fennezo.editor.videostar_framework.player2;

public interface StateNotifier {
    public void notifyStateChanged();
}
