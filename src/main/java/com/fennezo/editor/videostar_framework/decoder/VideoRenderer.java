package com.fennezo.editor.videostar_framework.decoder;

import android.view.Surface;

import com.obnevex.multimedia.core.Movie;

import java.io.IOException;

/**
 * The preview's video thread: decodes the movie into the preview surface with a FramePlayer,
 * applying seek, single-frame and pause requests between frames. It starts paused on the first
 * frame and reports to PlaybackSync.
 */
class VideoRenderer implements Runnable {
    private static final String TAG = VideoRenderer.class.getSimpleName();

    private final FramePlayer player;
    private final PlaybackSync sync;
    private final Surface surface;
    private final Thread thread;
    private volatile boolean running;
    private volatile boolean pauseRequested;
    private volatile boolean seekRequested;
    private volatile boolean renderRequested;
    private volatile long seekPosition;
    private volatile long renderPosition;

    VideoRenderer(Movie movie, Surface surface, AvSyncClock clock, PlaybackSync sync) {
        this.surface = surface;
        this.sync = sync;
        this.player = new FramePlayer(movie, surface, sync);
        this.thread = new Thread(this, "vDec");
    }

    /**
     * The thread shows the first frame and then waits for resume().
     */
    void start() {
        pauseRequested = true;
        running = true;
        thread.start();
    }

    void pause() {
        pauseRequested = true;
    }

    void resume() {
        pauseRequested = false;
        wake();
    }

    /**
     * Requests collapse to the last position, in movie microseconds.
     */
    void seekTo(long time) {
        seekPosition = time;
        seekRequested = true;
        wake();
    }

    /**
     * Draws the frame at the time while paused. Frames are decoded forwards from the sync frame
     * before it, whichever way the user drags, so the direction changes nothing here.
     */
    void render(long time, boolean reverse) {
        renderPosition = time;
        renderRequested = true;
        wake();
    }

    void release() {
        running = false;
        thread.interrupt();
        wake();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
    }

    private void wake() {
        synchronized (player) {
            player.notify();
        }
    }

    @Override
    public void run() {
        try {
            player.prepare();
            player.decodeFrom(0L);
        } catch (IOException e) {
            sync.onError("Video extractor failed");
            running = false;
        }

        boolean paused = false;
        while (running) {
            if (seekRequested) {
                seekRequested = false;
                long position = seekPosition;
                player.seekTo(position);
                player.decodeFrom(position);
                sync.onVideoSought();
                continue;
            }
            if (renderRequested) {
                renderRequested = false;
                long position = renderPosition;
                player.seekTo(position);
                player.decodeFrom(position);
                continue;
            }
            if (pauseRequested) {
                // Reported once per pause, however often a seek wakes the thread meanwhile.
                if (!paused) {
                    paused = true;
                    sync.onVideoPaused();
                }
                synchronized (player) {
                    if (running && pauseRequested && !seekRequested && !renderRequested) {
                        try {
                            player.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                continue;
            }
            paused = false;
            player.decodeFrame();
        }
        player.release();
        surface.release();
    }
}
