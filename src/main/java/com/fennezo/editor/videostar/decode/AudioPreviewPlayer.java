/*
 * A loop on its own thread pulls decoded chunks from an AudioDecoder, scales each by the current
 * volume and writes it to an AudioPlayer. The constructor sets the source and start position, and
 * start() begins output and the loop. pause() and resume() park and wake the loop through a lock,
 * and release() ends it before closing the decoder and the output.
 */
package com.fennezo.editor.videostar.decode;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.fennezo.editor.videostar_framework.render.AudioPlayer;

import java.io.File;

/**
 * Plays a music track in a loop at a chosen volume, so the user can hear the mix level before
 * applying it. Decoding and playback run on the player's own thread; the second file is not
 * played.
 */
public class AudioPreviewPlayer implements Runnable {
    final AudioDecoder player;
    /**
     * This class never writes pendingBuffer and only clears bufferReady; the decoder's callback
     * adapter is handed this object. The loop reads the buffer only after bufferReady turns true.
     */
    volatile byte[] pendingBuffer;
    volatile boolean bufferReady;
    private final AudioPlayer output = new AudioPlayer();
    private final Object lock = new Object();
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile int volume = 100;

    public AudioPreviewPlayer(File track, File dummy, long startUs) {
        player = new AudioDecoder(new DecoderCallbackAdapter(this));
        player.setDataSource(track);
        player.seekTo(startUs);
    }

    public void start() {
        running = true;
        output.play();
        thread = new Thread(this, "aPrev");
        thread.start();
    }

    public void pause() {
        paused = true;
        output.pause();
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notify();
        }
        output.play();
    }

    public boolean isPlaying() {
        return running && !paused;
    }

    /**
     * 0 to 100; applied from the next chunk on.
     */
    public void setVolumePercentage(int percentage) {
        volume = percentage;
    }

    public void release() {
        running = false;
        // Wakes a loop parked in wait(), which then sees running false and exits before join()
        // returns.
        resume();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
        // Closed only after the loop thread has ended, so no extract() or write() runs on them
        // afterwards.
        player.close();
        output.stop();
    }

    @Override
    public void run() {
        while (running) {
            synchronized (lock) {
                while (paused && running) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            bufferReady = false;
            while (!bufferReady && running) {
                player.extract();
            }
            // False only when running went false while waiting for a chunk; nothing is written
            // then.
            if (bufferReady) {
                byte[] pcm = AudioProcessor.scaleVolume(pendingBuffer, volume);
                output.write(pcm, 0, pcm.length);
            }
        }
    }
}
