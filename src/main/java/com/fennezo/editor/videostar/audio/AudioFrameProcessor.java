/*
 * Runs the audio pipeline on its own thread. addFrame fills a pooled AudioFrame and queues it. run
 * takes frames in order: it reconfigures EchoEffect when a frame's filter or mode changes, applies
 * the echo stage, converts to 16-bit PCM, maps timestamps and hands the bytes to the AudioSink in
 * chunks of up to 2048 samples. start must come before addFrame. stop interrupts and joins the
 * thread, which then calls onFinished and releases both queues.
 */
package com.fennezo.editor.videostar.audio;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AudioFrameProcessor implements Runnable {
    /**
     * Bytes for a full 2048-sample chunk; shorter chunks use halfByteBuffer. Both buffers are
     * reused for every chunk.
     */
    private final byte[] byteBuffer = new byte[4096];
    private final byte[] halfByteBuffer = new byte[2048];
    private AudioSink audioSink;
    /**
     * Starts at -1, so the first frame normally triggers configuration of the echo stage.
     */
    private int lastFilterId;
    private int lastMode;
    private LinkedBlockingQueue<AudioFrame> inputQueue;
    private LinkedBlockingQueue<AudioFrame> framePool;
    private Thread thread;
    static final String TAG = AudioFrameProcessor.class.getSimpleName();
    private int filterId;
    private HashMap<String, Object> filterParams;
    private EchoEffect echoEffect;
    private boolean flushRequested;
    private int mode;
    private TimestampMapper timestampMapper;
    /**
     * True until start and again after stop; volatile because the worker thread reads it.
     */
    private volatile boolean stopped;

    AudioFrameProcessor(int filterId, boolean invertTimestamps, AudioSink audioSink) {
        this.audioSink = audioSink;
        this.lastFilterId = -1;
        this.lastMode = -1;
        this.filterId = filterId;
        this.timestampMapper = new TimestampMapper(invertTimestamps ? -1 : 0);
        this.echoEffect = new EchoEffect();
        this.stopped = true;
    }

    public void start() {
        this.inputQueue = new LinkedBlockingQueue<>();
        this.framePool = new LinkedBlockingQueue<>();
        this.stopped = false;
        this.thread = new Thread(this, "aPrc");
        this.thread.start();
    }

    void setMode(int mode) {
        this.mode = mode;
        // A backlog of more than four frames is dropped. Queued frames carry the mode they were
        // set with, so they would otherwise still play out the old mode.
        if (this.inputQueue != null && this.inputQueue.size() > 4) {
            this.inputQueue.clear();
        }
    }

    public void setParams(HashMap<String, Object> audioParam) {
        this.filterId = ((Integer) audioParam.get("FILTER_ID")).intValue();
        this.filterParams = audioParam;
        if (this.inputQueue != null && this.inputQueue.size() > 4) {
            this.inputQueue.clear();
        }
    }

    synchronized void addFrame(short[] inputSamples, long timeUs, short[] rightChannelSamples) {
        if (this.stopped) {
            Log.e(TAG, "addFrame: illegal state");
            return;
        }
        AudioFrame frame = null;
        try {
            frame = this.framePool.poll();
        } catch (NoSuchElementException ex) {
        }
        if (frame == null) {
            frame = new AudioFrame();
        }
        // The frame records filterId and mode as they are at this moment, so later setParams or
        // setMode calls do not change it.
        frame.set(inputSamples, rightChannelSamples, timeUs, this.filterId, this.mode);
        this.inputQueue.add(frame);
    }

    void reset() {
        this.timestampMapper.reset();
    }

    void flush() {
        try {
            // The flag makes run skip delivery of the frame it is working on, and run clears it at
            // its next poll. A NullPointerException here means start was never called.
            this.flushRequested = true;
            this.inputQueue.clear();
        } catch (NoSuchElementException | NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    void stop() {
        this.stopped = true;
        this.thread.interrupt();
        try {
            this.thread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        short[] outBuffer = new short[4096];
        long[] mappedTimestamps = new long[2];
        while (true) {
            AudioFrame frame = null;
            while (frame == null) {
                try {
                    this.flushRequested = false;
                    frame = this.inputQueue.poll(30, TimeUnit.MILLISECONDS);
                    if (frame == null) {
                        // The 30 ms timeout lets the loop notice stop even without an interrupt.
                        if (this.stopped) {
                            break;
                        }
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException ex) {
                            // interrupted while idle: poll again
                        }
                    }
                } catch (InterruptedException | NoSuchElementException ex3) {
                    if (this.stopped) {
                        break;
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            // A frame picked up at the moment stop is seen is dropped together with the queue. A
            // new start is needed before addFrame works again.
            if (this.stopped) {
                this.timestampMapper.reset();
                this.audioSink.onFinished();
                this.audioSink = null;
                this.inputQueue.clear();
                this.inputQueue = null;
                Log.d(TAG, "Releasing AudioProcess Task : " + this.framePool.size());
                this.framePool.clear();
                this.framePool = null;
                return;
            }
            if (frame.filterId != this.lastFilterId) {
                this.lastFilterId = frame.filterId;
                // Configuration uses the current params and mode, not the ones stored in the
                // frame.
                this.echoEffect.configure(this.filterParams, this.mode);
            }
            if (frame.mode != this.lastMode) {
                this.lastMode = frame.mode;
                this.echoEffect.configure(this.filterParams, this.mode);
            }
            this.echoEffect.process(frame.samples, frame.filterId, frame.sampleCount, frame.getSecondChannel());
            frame.fillOutput(outBuffer);
            this.timestampMapper.map(frame.timestamp, frame.filterId, mappedTimestamps, this.mode);
            // These values are copied before the frame goes back to the pool, because addFrame on
            // another thread may refill it right away.
            int remainingSamples = frame.sampleCount;
            long timeUs = frame.timestamp;
            // The pool keeps at most seven spare frames; any extra is left to the garbage
            // collector.
            if (this.framePool.size() < 7) {
                this.framePool.add(frame);
            }
            int offset = 0;
            int i = 0;
            if (!this.flushRequested) {
                // A block of at most 4096 samples gives one or two chunks, and chunk i uses
                // mappedTimestamps[i]. For example, 4096 samples go out as two 2048-sample chunks
                // at the two mapped times, and 1500 samples go out as a single chunk.
                while (remainingSamples > 0) {
                    int count;
                    if (remainingSamples > 2048) {
                        count = 2048;
                    } else {
                        count = remainingSamples;
                    }
                    if (count == 2048) {
                        this.audioSink.onAudio(AudioProcessor.a(outBuffer, offset, count, this.byteBuffer), mappedTimestamps[i], timeUs);
                    } else {
                        this.audioSink.onAudio(AudioProcessor.a(outBuffer, offset, count, this.halfByteBuffer), mappedTimestamps[i], timeUs);
                    }
                    offset += count;
                    remainingSamples -= count;
                    i++;
                }
            }
        }
    }
}
