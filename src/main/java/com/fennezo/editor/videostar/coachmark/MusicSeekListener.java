/*
 * Callback interface with two no-argument notifications, one for a seek-bar update and one for a
 * music selection.
 */
package com.fennezo.editor.videostar.coachmark;

public interface MusicSeekListener {
    void updateSeekBar();

    void onMusicSelected();
}
