/*
 * Callbacks for MovieValidationTask: onStarted first, then either onValidMovie with conversion
 * details or onInvalidMovie with a failure code.
 */
package com.fennezo.editor.videostar.effects;

import java.util.ArrayList;

public interface MovieValidationListener {

    void onInvalidMovie(int failureCode);

    void onValidMovie(boolean isInvalidClipPresent, ArrayList<String> invalidClipPaths,
                      ArrayList<Boolean> invalidVideoStreams, ArrayList<Boolean> invalidAudioStreams);

    void onStarted();
}
