/*
 * Callbacks a cut header sends on drag end, move and pause.
 */
package com.fennezo.editor.videostar.customui.cutheader;

public interface CutHeaderListener {

    void onCutHeaderDragUp(long index);

    void onCutHeaderMove(long time);

    void pausePlayer();
}
