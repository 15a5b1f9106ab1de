/*
 * Drives one recording on a dedicated looper thread that feeds a MediaMuxer2. startEncoding starts
 * that thread, waits until its handler exists and then creates the muxer; startRecording prepares
 * the muxer, after which video times pass through getAdjustedTime and audio frames through
 * writeAudioFrame. A recording ends only after two completions, one from pauseRecording and one
 * from the stop message sent by requestStop. The second of these releases the muxer, posts a save
 * notice, passes the path to AppUtils.scanMediaFile and quits the looper, which resets the started
 * and ready flags.
 */
package com.fennezo.editor.videostar.encoder;

import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.muxer.MediaMuxer2;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar_framework.render.TimeSmoother;

import java.io.File;
import java.util.HashMap;

public class MovieEncoder implements Runnable {

    private static final String tag = MovieEncoder.class.getSimpleName();
    /**
     * Shared by every instance: finishIfDone fires when completedCount reaches requiredCount,
     * which the constructor sets to 2. startEncoding resets completedCount to 0.
     */
    private static int requiredCount, completedCount = 0;
    EncoderListener errorListener;
    private final Object lock = new Object();
    private MediaMuxer2 fileEncoder;
    private EncoderHandler handler;
    private boolean ready = false;
    private boolean started = false;
    private boolean configured = false;
    /**
     * -1 means "not yet set". startTime is the first raw video time, audioBaseTime the first audio
     * time, and pauseTime the System.nanoTime taken at pauseRecording.
     */
    private long startTime = -1;
    private long audioBaseTime = -1;
    private long pauseTime = -1;
    private String outputPath;
    private TimeSmoother effectProcessor;
    private long effectOffset;

    public MovieEncoder(EncoderListener encoderListener) {
        requiredCount = 2;
        this.errorListener = encoderListener;
        effectProcessor = new TimeSmoother(1);
    }

    private long computeEffectTime(long time) {
        effectOffset = effectProcessor.smooth(time);
        return effectOffset;
    }

    private void finishIfDone() {
        if (completedCount == requiredCount) {
            configured = false;
            releaseEncoder();
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    private void releaseEncoder() {
        fileEncoder.release();
        notifySaveComplete();
    }

    private void notifySaveComplete() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        AppUtils.scanMediaFile(outputPath);
    }

    /**
     * Runs on the encoder thread when requestStop's message arrives: a final drain, then one of
     * the two completions.
     */
    final void onStopMessage() {
        drainEncoder(true);
        completedCount++;
        finishIfDone();
    }

    /**
     * Returns 0 for any time later than the pause, so callers must pass times on the
     * System.nanoTime clock for that comparison to hold. Otherwise the first call fixes startTime,
     * so times 5000 then 5040 are smoothed as 0 then 40.
     */
    public long getAdjustedTime(long time) {
        if (pauseTime != -1 && pauseTime < time) {
            return 0;
        }
        if (startTime == -1) {
            startTime = time;
        }
        return computeEffectTime(time - startTime);
    }

    public HashMap<String, Object> updateAudioEffect(int key) {
        Log.i(tag, "handleUpdateAudioEffect "+key);
        // 49 and 50 are the characters '1' and '2'
        switch (key) {
            case 49:
                effectProcessor.setMode(2);
                break;
            case 50:
                effectProcessor.setMode(0);
                break;
            default:
                effectProcessor.setMode(1);
                break;
        }
        return null;
    }

    public void startRecording(int width, int height, int bitRate) {
        // Ignored until the encoder thread is ready. The smoother and times reset on every call,
        // but the muxer is prepared only while configured is false; a failed prepare leaves it
        // false so a later call tries again.
        if (ready) {
            if (width <= 0 || height <= 0) {
                if (errorListener != null) {
                    errorListener.checkPath("Cannot record! Incorrect dimensions.");
                }
            }
            effectProcessor.reset();
            startTime = -1;
            pauseTime = -1;
            if (!configured) {
                try {
                    startTime = -1;
                    pauseTime = -1;
                    fileEncoder.prepare(width, height, bitRate);
                    configured = true;
                } catch (Exception e) {
                    configured = false;
                }
            }
        }
    }

    public void startEncoding(File file) {
        outputPath = file.getAbsolutePath();
        if (!started) {
            new Thread(this, "MovieEncoder").start();
            started = true;
            synchronized (lock) {
                // Loops so that a wakeup before run sets ready goes back to waiting.
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            audioBaseTime = -1;
            completedCount = 0;
            fileEncoder = new MediaMuxer2(file, new EncoderCallbackAdapter(this));
        }
    }

    public void drainEncoder(boolean value) {
        if (ready) {
            fileEncoder.drain(value);
        }
    }

    public void writeAudioFrame(byte[] buffer, long timeInMillis) {
        if (ready) {
            // Audio times are made relative to the first frame and scaled by 1000, so frames at
            // 1000 and 1033 reach the muxer as 0 and 33000.
            if (audioBaseTime == -1) {
                audioBaseTime = timeInMillis;
            }
            timeInMillis -= audioBaseTime;
            timeInMillis = timeInMillis * 1000;

            if (fileEncoder != null) {
                fileEncoder.writeAudio(buffer, timeInMillis);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void pauseRecording() {
        pauseTime = System.nanoTime();
        if (fileEncoder != null) {
            fileEncoder.stopAudio();
            completedCount++;
            finishIfDone();
        }
    }

    public void handleAudioEffect(int key) {
        Log.i(tag, "handleUpdateAudioEffect "+key);
        // 49 and 50 are the characters '1' and '2'
        switch (key) {
            case 49:
                effectProcessor.setMode(2);
                break;
            case 50:
                effectProcessor.setMode(0);
                break;
            default:
                effectProcessor.setMode(1);
                break;
        }
    }

    /**
     * The last frame time given out by getAdjustedTime: the length recorded so far, speed effects
     * applied.
     */
    public long getEffectOffset() {
        return effectOffset;
    }

    /**
     * Handled on the encoder thread by onStopMessage. The handler is created by run, so
     * startEncoding must have completed first.
     */
    public void requestStop() {
        handler.sendMessage(handler.obtainMessage(0x01));
    }

    public Surface getInputSurface() {
        return fileEncoder.getInputSurface();
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        // Blocks until message 0 quits the looper. The flags reset afterwards let a later
        // startEncoding start a new thread.
        Looper.loop();
        started = false;
        ready = false;
        handler = null;
    }
}
