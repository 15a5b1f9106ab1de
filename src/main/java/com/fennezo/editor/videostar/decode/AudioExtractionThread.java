/*
 * Runs an AudioMixer on its own worker thread, steered by volatile request flags that other
 * threads raise. Most setters only store a value and raise a flag, or forward straight to the
 * mixer. On each loop pass, run() handles the flags in a fixed order: pause wait, seek, params
 * reload, one mixer.process() step, clip clear, then clip change. Pause and stop wake the worker
 * with an interrupt and a notify on the mixer monitor. stop() blocks until the worker has shut the
 * mixer down and exited.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.encoder.AudioRenderer;

import java.io.File;
import java.util.HashMap;

class AudioExtractionThread implements Runnable {
    private static final String tag = AudioExtractionThread.class.getSimpleName();

    private final AudioCallback callback;
    private final Thread worker;
    private final AudioMixer mixer;
    private volatile boolean running;
    /**
     * Plain field written before the volatile seekPending, so a worker that sees the flag also
     * sees this value.
     */
    private long seekTimeUs;
    private volatile boolean paramsPending;
    private volatile boolean refreshPending;
    private volatile boolean seekPending;
    private volatile boolean pauseRequested;
    private volatile boolean sourceChanged;
    private HashMap<String, Object> params;
    private File sourceFile;

    AudioExtractionThread(AudioCallback cb, AudioRenderer er, AvSyncController ctrl,
                          HashMap<String, Object> cfg, Movie movie) {
        callback = cb;
        mixer = new AudioMixer(callback, er, ctrl, cfg);
        mixer.configure(movie, cfg);
        worker = new Thread(this, "aExtr");
    }

    void start() {
        // The worker begins paused: its first pass reports onPauseRequested and then waits until
        // resume() clears this flag.
        pauseRequested = true;
        running = true;
        worker.start();
    }

    void setMixFactor(int mixFactor) {
        mixer.setMixFactor(mixFactor);
        try {
            params.put("SEEK_VALUE", mixFactor);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    void setSeekTime(long position) {
        seekTimeUs = position;
        seekPending = true;
    }

    void setSource(File clip) {
        sourceFile = clip;
        sourceChanged = true;
    }

    void updateParams(HashMap<String, Object> cfg) {
        mixer.applyConfig(cfg);
    }

    void stop() {
        running = false;
        worker.interrupt();
        // The notify, taken under the mixer monitor, is a second wake-up for a worker parked in
        // mixer.wait().
        synchronized (mixer) {
            mixer.notify();
        }
        try {
            worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void setSpeedEffect(int effectId) {
        mixer.setSpeedEffect(effectId);
    }

    void setPendingParams(HashMap<String, Object> cfg) {
        params = cfg;
        paramsPending = true;
    }

    void requestRefresh() {
        refreshPending = true;
    }

    void requestPause() {
        // Only the change into pause interrupts the worker; a repeated request while one is
        // pending leaves it undisturbed.
        boolean alreadyPending = pauseRequested;
        pauseRequested = true;
        if (!alreadyPending) {
            worker.interrupt();
        }
    }

    void resume() {
        pauseRequested = false;
        // The interrupt ends mixer.wait() with an InterruptedException, and the wait loop then
        // sees the cleared flag and leaves.
        worker.interrupt();
    }

    @Override
    public void run() {
        while (running) {
            if (pauseRequested) {
                callback.onPauseRequested();

                // Any wake ends a single wait: interrupt, notify or spurious. The loop waits
                // again while pauseRequested is still set and the thread is still running.
                synchronized (mixer) {
                    while (pauseRequested && running) {
                        try {
                            mixer.wait();
                        } catch (InterruptedException ignored) {
                            // woken up by resume or stop
                        }
                    }
                }

                mixer.release();
                if (!running) {
                    break;
                }
            }

            if (seekPending) {
                // A seek is applied before pending params and processing in the same pass, and
                // onSeekRequested fires only after the mixer has seeked, released and stopped
                // playback.
                seekPending = false;
                mixer.seekTo(seekTimeUs);
                mixer.release();
                mixer.stopPlayback();
                callback.onSeekRequested();
            }

            try {
                if (paramsPending) {
                    paramsPending = false;
                    mixer.reload(params);
                }

                mixer.process();

                if (refreshPending) {
                    refreshPending = false;
                    mixer.clearClip();
                }

                if (sourceChanged) {
                    sourceChanged = false;
                    mixer.setClip(sourceFile);
                }
            } catch (NullPointerException | IllegalStateException e) {
                callback.onEndOfStream();
            }
        }
        // Reached once running is false; the mixer is shut down here on the worker thread, which
        // stop() joins.
        mixer.stopAll();
        mixer.stopPlayback();
        Log.i(tag, "exit DZAudioExtractionThread");
    }
}
