package com.fennezo.editor.videostar.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fennezo.editor.videostar_framework.render.TimeSmoother;

import java.util.HashMap;

/**
 * The camera recording's microphone: records 44100 Hz 16-bit stereo on its own thread and hands
 * the sink chunks of 2048 samples, timed in milliseconds of recorded sound and scaled by the speed
 * effect. While paused nothing is read; release ends the stream.
 */
public class VideoRecorder implements Runnable {
    private static final int SAMPLE_RATE = 44100;
    private static final int CHUNK_SAMPLES = 2048;
    private final PcmSink sink;
    private final TimeSmoother timer = new TimeSmoother(TimeSmoother.MODE_RATE_NORMAL);
    private final Object lock = new Object();
    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean paused;
    private long recordedSamples;

    /**
     * The flavour is taken for the recording's settings; the microphone needs none of them.
     */
    public VideoRecorder(PcmSink sink, HashMap<String, Object> flavour) {
        this.sink = sink;
    }

    /**
     * The speed effect: 49 fast, 50 slow, any other id normal.
     */
    public void setFilterIndex(int filterId) {
        switch (filterId) {
            case 49:
                timer.setMode(TimeSmoother.MODE_RATE_FAST2X);
                break;
            case 50:
                timer.setMode(TimeSmoother.MODE_RATE_SLOW2X);
                break;
            default:
                timer.setMode(TimeSmoother.MODE_RATE_NORMAL);
                break;
        }
    }

    public void start() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK_SAMPLES * 4));
        record.startRecording();
        running = true;
        thread = new Thread(this, "aRec");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notify();
        }
    }

    /**
     * Stops the thread and the microphone, then tells the sink the stream has ended.
     */
    public void release() {
        running = false;
        resume();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
        sink.onPcmEnd();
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
            short[] samples = new short[CHUNK_SAMPLES];
            int count = record.read(samples, 0, CHUNK_SAMPLES);
            if (count > 0) {
                long timeMs = recordedSamples / 2 * 1000 / SAMPLE_RATE;
                recordedSamples += count;
                sink.onPcm(samples, timer.smooth(timeMs), null);
            }
        }
    }
}
