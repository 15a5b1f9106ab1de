/*
 * Runs a TrackPlayer on its own thread: other threads set volatile request flags, and the loop
 * applies them before each decodeFrame in this order: pause, seek, params, reset, file change. The
 * thread starts paused, suspending the listener until resume. Pause waits on the worker's monitor,
 * which resume and stop notify. stop clears the running flag, interrupts, wakes and joins the
 * thread, and the loop closes the worker as it exits.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.DebugLog;
import com.fennezo.editor.videostar_framework.render.FilterRenderer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class ExtractThread implements Runnable {
    private static final String TAG = ExtractThread.class.getSimpleName();

    private final TrackPlayer worker;
    private final DecoderListener listener;
    private volatile boolean running;
    private final Thread thread;

    private volatile boolean seekRequested;
    private volatile boolean paramsPending;
    private volatile boolean pauseRequested;
    private volatile boolean resetRequested;
    private volatile boolean fileChanged;

    private HashMap<String, Object> params;
    private long seekPosition;
    private File file;

    /**
     * The worker is started with the track information here; the thread itself runs only after
     * start.
     */
    ExtractThread(DecoderListener cb, FilterRenderer r, AvSyncClock s, HashMap<String, Object> params, Movie trackInformation) {
        listener = cb;
        worker = new TrackPlayer(cb, r, s, params);
        worker.start(trackInformation, params);
        thread = new Thread(this, "aExtr");
    }

    void applyParams(HashMap<String, Object> params) {
        worker.applyConfig(params);
    }

    void seekTo(long ts) {
        DebugLog.logDebug(this, "Seek:" + ts);
        // The position is written before the volatile flag, so the loop sees it once it sees the
        // flag.
        seekPosition = ts;
        seekRequested = true;
    }

    void setFile(File file) {
        new NullPointerException().printStackTrace();
        this.file = file;
        fileChanged = true;
    }

    void start() {
        pauseRequested = true;
        running = true;
        thread.start();
    }

    /**
     * notify under the worker's monitor wakes a paused loop so it can see running is false; join
     * waits for worker.close to finish.
     */
    void stop() {
        running = false;
        thread.interrupt();
        synchronized (worker) {
            worker.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Only the latest map is applied, since a newer call replaces it before the loop reads it.
     */
    void queueParams(HashMap<String, Object> params) {
        this.params = params;
        paramsPending = true;
    }

    void requestReset() {
        resetRequested = true;
    }

    void pause() {
        pauseRequested = true;
    }

    void resume() {
        pauseRequested = false;
        synchronized (worker) {
            worker.notify();
        }
    }

    public void run() {
        while (running) {
            if (pauseRequested) {
                listener.suspend();
                synchronized (worker) {
                    try {
                        while (pauseRequested && running)
                            worker.wait();
                    } catch (InterruptedException e) {
                    }
                }

                // Resume and stop both end the wait, and onStart runs in both cases before the
                // running check.
                pauseRequested = false;
                worker.onStart();
                if (!running)
                    break;
            }

            if (seekRequested) {
                seekRequested = false;
                // Queued buffers are flushed before seeking so no data from the old position is
                // kept.
                listener.flushBuffers();
                DebugLog.logDebug(this, "Actual Seek:" + seekPosition);
                worker.seekTo(seekPosition);
                worker.onStart();
                worker.onEnd();
            }
            try {
                if (paramsPending) {
                    paramsPending = false;
                    try {
                        worker.reconfigure(params);
                    } catch (IOException e) {
                    }
                }

                if (resetRequested) {
                    resetRequested = false;
                    worker.releaseDecoder();
                }

                if (fileChanged) {
                    fileChanged = false;
                    worker.openFile(file);
                }

                // NullPointerException and IllegalStateException from any step are swallowed so
                // the loop keeps running.
                worker.decodeFrame();
            } catch (NullPointerException e) {
            } catch (IllegalStateException e) {
            }
        }
        worker.close();
    }
}
