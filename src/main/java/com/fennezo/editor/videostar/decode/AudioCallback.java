/*
 * Audio extractor listener that also receives pause and seek requests.
 */
package com.fennezo.editor.videostar.decode;

interface AudioCallback extends AudioExtractorListener {
    void onPauseRequested();

    void onSeekRequested();
}
