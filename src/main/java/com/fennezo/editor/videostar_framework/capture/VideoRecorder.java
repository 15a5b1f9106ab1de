package com.fennezo.editor.videostar_framework.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fennezo.editor.videostar.audio2.AudioSink;

import java.util.HashMap;

/**
 * The microphone side of a recording: 16-bit mono PCM at 44100 Hz read from AudioRecord on its own
 * thread, in chunks of 2048 samples, handed with their presentation time in microseconds to the
 * AudioSink, which runs them through the effect chain into the encoder. Time spent paused is not
 * counted, so the audio stays in step with the paused video. While the fast-forward action (49)
 * is selected, every other chunk is dropped, as the encoder drops every other video frame.
 */
class VideoRecorder implements Runnable {
    private static final String TAG = VideoRecorder.class.getSimpleName();
    private static final int SAMPLE_RATE = 44100;
    private static final int CHUNK_SAMPLES = 2048;

    private final AudioSink sink;
    private final Object pauseLock = new Object();
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile int filterIndex;

    /**
     * The flavour's audio effects are applied downstream, by the sink's receiver.
     */
    VideoRecorder(AudioSink sink, HashMap<String, Object> flavour) {
        this.sink = sink;
    }

    /**
     * The instant audio action now selected, by filter id.
     */
    void setFilterIndex(int index) {
        filterIndex = index;
    }

    void start() {
        running = true;
        paused = false;
        thread = new Thread(this, "aRec");
        thread.start();
    }

    void pause() {
        paused = true;
    }

    void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notify();
        }
    }

    /**
     * Stops the thread and waits for it; the sink hears onPcmEnd once the microphone is closed.
     */
    void release() {
        running = false;
        resume();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK_SAMPLES * 4));
            record.startRecording();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            // No microphone, or no permission to use it: the video is recorded without sound.
            return;
        }

        long samplesRead = 0;
        boolean skip = false;
        try {
            while (running) {
                if (paused) {
                    record.stop();
                    synchronized (pauseLock) {
                        while (paused && running) {
                            try {
                                pauseLock.wait();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    if (!running) {
                        break;
                    }
                    record.startRecording();
                }

                short[] chunk = new short[CHUNK_SAMPLES];
                int read = record.read(chunk, 0, CHUNK_SAMPLES);
                if (read <= 0) {
                    continue;
                }
                long ptsUs = samplesRead * 1000000L / SAMPLE_RATE;
                samplesRead += read;
                if (filterIndex == 49) {
                    skip = !skip;
                    if (skip) {
                        continue;
                    }
                }
                if (read < CHUNK_SAMPLES) {
                    short[] part = new short[read];
                    System.arraycopy(chunk, 0, part, 0, read);
                    chunk = part;
                }
                sink.onPcm(chunk, ptsUs, null);
            }
        } finally {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            sink.onPcmEnd();
        }
    }
}
