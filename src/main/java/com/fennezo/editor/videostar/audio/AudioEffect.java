/*
 * Wraps one AudioFrameProcessor. Each constructor reads the Integer FILTER_ID from the params,
 * applies the whole map and starts the worker thread, so frames can be added at once. Every other
 * method passes straight to the processor, and addFrame is synchronized here as well. After stop,
 * added frames are logged and dropped.
 */
package com.fennezo.editor.videostar.audio;

import java.util.HashMap;

public class AudioEffect {
    private final AudioFrameProcessor processor;

    public AudioEffect(AudioSink audioSink, HashMap<String, Object> initialParams) {
        this.processor = new AudioFrameProcessor(((Integer) initialParams.get("FILTER_ID")).intValue(), false, audioSink);
        this.processor.setParams(initialParams);
        this.processor.start();
    }

    /**
     * Same as the two-argument form, which passes false; true starts timestamp mapping at -1, so
     * the first frame keeps its own time.
     */
    public AudioEffect(AudioSink audioSink, HashMap<String, Object> initialParams, boolean invertTimestamps) {
        this.processor = new AudioFrameProcessor(((Integer) initialParams.get("FILTER_ID")).intValue(), invertTimestamps, audioSink);
        this.processor.setParams(initialParams);
        this.processor.start();
    }

    public void reset() {
        this.processor.reset();
    }

    public void setMode(int mode) {
        this.processor.setMode(mode);
    }

    public void setParams(HashMap<String, Object> baseParams) {
        this.processor.setParams(baseParams);
    }

    public synchronized void addFrame(short[] inputSamples, long timeUs, short[] rightChannelSamples) {
        this.processor.addFrame(inputSamples, timeUs, rightChannelSamples);
    }

    public void flush() {
        this.processor.flush();
    }

    public void stop() {
        this.processor.stop();
    }
}
