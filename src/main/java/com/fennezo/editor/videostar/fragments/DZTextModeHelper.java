/*
 * Adds text-overlay operations to DZEditModeHelper: activation, holding the current AudioFilter as
 * text data, seek updates, deletion and selection notices, and button-holder visibility.
 */
package com.fennezo.editor.videostar.fragments;

import com.obnevex.multimedia.core.AudioFilter;

/**
 * This helper interface contains the methods for text handling
 */
public interface DZTextModeHelper extends DZEditModeHelper {

    void setTextActivated(boolean activated);

    void setTextData(AudioFilter data);

    AudioFilter getTextData();

    void updateSeek(boolean activate, AudioFilter data);

    void deletedText();

    void selectedText(boolean b);

    void displayButtonHolder(boolean b);
}
