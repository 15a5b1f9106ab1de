/*
 * Public front for one AudioWorker. The constructor builds it from the FILTER_ID in params,
 * applies params and starts its thread at once, and the other methods forward to it. stop joins
 * the thread, and later process calls are ignored.
 */
package com.fennezo.editor.videostar_framework.audio;

import java.util.HashMap;

public class AudioFilter {

    private final AudioWorker worker;

    public AudioFilter(AudioOutputListener outputListener, HashMap<String, Object> params) {
        worker = new AudioWorker((int) params.get("FILTER_ID"), outputListener);
        worker.updateParams(params);
        worker.start();
    }

    public int getFilterId() {
        return worker.getFilterId();
    }

    public void update(HashMap<String, Object> params) {
        worker.updateParams(params);
    }

    public synchronized void process(short[] buffer, long timestamp, short[] buffer2) {
        worker.enqueue(buffer, timestamp, buffer2);
    }

    public void flush() {
        worker.clearPool();
    }

    public void stop() {
        worker.stop();
    }
}
