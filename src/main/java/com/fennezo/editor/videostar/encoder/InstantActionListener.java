package com.fennezo.editor.videostar.encoder;

/**
 * Told when an instant action (audio, video or text) has run to its end, so the picker can clear
 * its selection.
 */
public interface InstantActionListener {
    void onEndOfAudioInstantAction();

    void onEndOfVideoInstantAction();

    void onEndOfTextInstantAction();
}
