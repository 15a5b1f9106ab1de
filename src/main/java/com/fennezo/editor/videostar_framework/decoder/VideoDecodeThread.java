/*
 * Decodes the movie's video frames on their own thread into a Surface built from the given
 * SurfaceTexture, using a FramePlayer that reports through the given callback. The constructor
 * starts the thread, and decodeFrame is called over and over until stopLoop. pauseLoop and
 * wakeLoop coordinate with the loop through the FramePlayer's monitor. The decoder and surface are
 * released when the loop ends or an exception escapes it, and startup or runtime failures are
 * reported through onError.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar_framework.render.CodecOutputHandler;

import java.io.IOException;

class VideoDecodeThread extends Thread {
    private final Surface surface;
    private final ReverseCallback eventSink;
    private final FramePlayer videoDecoder;

    private volatile boolean running;
    private volatile boolean paused = false;

    VideoDecodeThread(Movie video, SurfaceTexture surfaceTexture, CodecOutputHandler callback) {
        this.surface = new Surface(surfaceTexture);
        this.eventSink = callback;
        this.running = true;

        this.videoDecoder = new FramePlayer(video, this.surface, this.eventSink);
        this.start();
    }

    private void decodeLoop() {
        try {
            // On a prepare failure everything is released here and the loop never starts.
            this.videoDecoder.prepare();
        } catch (IOException e) {
            this.videoDecoder.release();
            this.surface.release();
            this.eventSink.onError("Video extractor failed");
            return;
        }

        while (this.running) {
            if (this.paused) {
                synchronized (this.videoDecoder) {
                    try {
                        // Rechecked under the lock, so a wakeLoop that ran after the unlocked
                        // check is not waited for.
                        if (this.paused) this.videoDecoder.wait();
                    } catch (InterruptedException ignored) { }

                    this.paused = false;
                }

                if (!this.running) break;
            }

            this.videoDecoder.decodeFrame();
        }

        this.videoDecoder.release();
        this.surface.release();
    }

    void stopLoop() {
        // Cleared before the interrupt and notify, so the woken loop sees it and breaks.
        this.running = false;
        this.interrupt();

        synchronized (this.videoDecoder) {
            this.videoDecoder.notify();
        }
    }

    void pauseLoop() {
        this.paused = true;
    }

    void wakeLoop() {
        synchronized (this.videoDecoder) {
            this.paused = false;
            this.videoDecoder.notify();
        }
    }

    @Override
    public void run() {
        try {
            // Any exception escaping the loop releases the decoder and surface and is reported.
            this.decodeLoop();
        } catch (Exception e) {
            this.videoDecoder.release();
            this.surface.release();
            this.eventSink.onError("Video decoder failed");
        }
    }
}
