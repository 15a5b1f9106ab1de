/*
 * Decodes the movie's video frames on its own thread into a Surface wrapped around the given
 * SurfaceTexture, one extractFrame per pass. Pause and stop requests come from other threads and
 * meet the loop through the waiting and running flags and the decoder's monitor. The decoder and
 * surface are released by this thread when the loop ends or fails, and failures are reported to
 * the SpeedController as a decoder error.
 */
package com.fennezo.editor.videostar.decode;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.encoder.SpeedController;

import java.io.IOException;

class VideoThread extends Thread {
    private final ErrorReporter errorReporter;
    private final VideoEncoder decoder;
    private final Surface surface;
    private volatile boolean running;
    private volatile boolean waiting = false;

    /**
     * Starts at once; the SpeedController serves as the error reporter.
     */
    VideoThread(Movie movie, SurfaceTexture surfaceTexture, SpeedController errorReporter) {
        this.surface = new Surface(surfaceTexture);
        this.errorReporter = errorReporter;
        this.running = true;
        this.decoder = new VideoEncoder(movie, this.surface, this.errorReporter);
        start();
    }

    @Override
    public void run() {
        // Any exception from the loop, including one from extractFrame, releases the decoder and
        // surface and reports a single error.
        try {
            runDecodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
            this.decoder.release();
            this.surface.release();
            this.errorReporter.onErrorFromDecoder("Video decoder failed");
        }
    }

    private void runDecodeLoop() {
        try {
            this.decoder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            this.decoder.release();
            this.surface.release();
            this.errorReporter.onErrorFromDecoder("Video extractor failed");
            return;
        }
        while (this.running) {
            if (this.waiting) {
                // A single wait with no loop: any notify or spurious wakeup clears waiting and
                // resumes decoding.
                synchronized (this.decoder) {
                    try {
                        if (this.waiting) {
                            this.decoder.wait();
                        }
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    this.waiting = false;
                }
                // stopThread's notify and interrupt both end the wait, so running is rechecked
                // before another frame.
                if (!this.running) {
                    break;
                }
            }
            this.decoder.extractFrame();
        }
        Log.w(MovieGenerator.tag, "release video Decoder");
        this.decoder.release();
        this.surface.release();
    }

    /**
     * The interrupt ends a blocking wait or sleep on this thread, and the notify wakes a loop
     * parked on the decoder monitor.
     */
    void stopThread() {
        this.running = false;
        interrupt();
        synchronized (this.decoder) {
            this.decoder.notify();
        }
    }

    /**
     * Takes effect before the next extractFrame, not during the current one.
     */
    void pauseDecoding() {
        this.waiting = true;
    }

    void resumeDecoding() {
        synchronized (this.decoder) {
            this.waiting = false;
            this.decoder.notify();
        }
    }
}
