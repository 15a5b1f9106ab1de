/*
 * Runs audio effects on a background thread named aPrc. Callers hand in short blocks through
 * enqueue, which fills a pooled AudioChunk and queues it. run takes chunks in order, reapplies
 * filterParams when a chunk's filter id differs from the last one, processes and converts the
 * samples, computes output timestamps and passes the result to output in pieces of up to 2048
 * samples. start must come before enqueue because it creates both queues; after stop ends the
 * loop, run reports onFinished and drops the listener and queues.
 */
package com.fennezo.editor.videostar_framework.audio;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AudioWorker implements Runnable {

    private static final String logTag = AudioWorker.class.getSimpleName();
    private volatile boolean stopped;
    private LinkedBlockingQueue<AudioChunk> pendingQueue;
    private LinkedBlockingQueue<AudioChunk> freeQueue;
    private AudioOutputListener output;
    private HashMap<String, Object> filterParams;
    private int filterId;
    /**
     * Byte scratch for full 2048-sample pieces; smallScratch serves shorter tail pieces.
     */
    private final byte[] largeScratch = new byte[AudioChunk.INPUT_ARRAY_SIZE];
    private final byte[] smallScratch = new byte[AudioChunk.OUTPUT_ARRAY_SIZE];
    private Thread workerThread;
    /**
     * -1 never matches a chunk's id, so setting it forces run to call applyParams on the next
     * chunk.
     */
    private volatile int lastFilterId;
    private TimestampCalculator timestamps;
    private AudioEffectProcessor effects;

    AudioWorker(int filterId, AudioOutputListener outputListener) {
        output = outputListener;
        lastFilterId = -1;
        this.filterId = filterId;
        timestamps = new TimestampCalculator();
        effects = new AudioEffectProcessor();
        stopped = true;
    }

    public void start() {
        pendingQueue = new LinkedBlockingQueue<>();
        freeQueue = new LinkedBlockingQueue<>();

        stopped = false;
        workerThread = new Thread(this, "aPrc");
        workerThread.start();
    }

    public void updateParams(HashMap<String, Object> params) {
        if(pendingQueue != null) {
        }
        filterId = (int) params.get("FILTER_ID");
        filterParams = params;
        // Resetting lastFilterId makes run apply the new map even when FILTER_ID is unchanged.
        lastFilterId = -1;
        // Drop a backlog of chunks queued with the previous parameters.
        if(pendingQueue != null && pendingQueue.size() > 4) {
            // Only a backlog of more than four chunks is dropped; a shorter one is still
            // processed, with the new map applied to it.
            pendingQueue.clear();
        }
    }

    /**
     * Synchronized with the flag write in stop, so no chunk is queued once stopped is set. A spare
     * chunk is reused when freeQueue has one and a new one is allocated otherwise, since poll
     * returns null on an empty queue.
     */
    synchronized void enqueue(short[] inBuffer, long timestamp, short[] inBuffer2) {
        if (stopped) return;
        AudioChunk chunk = null;
        try {
            chunk = freeQueue.poll();
        } catch (NoSuchElementException ignored) {}
        if (chunk == null) {
            chunk = new AudioChunk();
        }
        // The current filterId is stored in the chunk.
        chunk.load(inBuffer, inBuffer2, timestamp, filterId);
        pendingQueue.add(chunk);
    }

    int getFilterId() {
        return filterId;
    }

    void clearPool() {
        try {
            freeQueue.clear();
        } catch (NoSuchElementException | NullPointerException ignored) {

        }
    }

    /**
     * The interrupt wakes run from its timed poll or sleep, and join waits until run has finished
     * its cleanup and called onFinished.
     */
    void stop() {
        synchronized (this) {
            stopped = true;
        }
        workerThread.interrupt();
        try {
            workerThread.join();
        } catch (InterruptedException ignored) {}
    }

    @Override
    public void run() {

        final short[] tempBuffer = new short[AudioChunk.INPUT_ARRAY_SIZE];

        while (true) {
            AudioChunk chunk;
            try {
                // The 30 ms timeout lets the loop notice stopped with no chunk arriving; chunks
                // still queued when stopped is seen are dropped at the check below.
                chunk = pendingQueue.poll(30L, TimeUnit.MILLISECONDS);
                if (chunk == null) {
                    if(stopped) break;
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
            } catch (InterruptedException | NoSuchElementException ignored) {
                if (!stopped) {
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                break;
            }
            if (stopped) break;

            System.currentTimeMillis();

            // Parameters are re-applied only when the chunk's filter id changes.
            if (chunk.filterId != lastFilterId) {
                lastFilterId = chunk.filterId;
                effects.applyParams(filterParams);
            }

            // The chunk's filter id goes into the sampleRate argument, so switching filters also
            // rebuilds the effect's delay line. Processing comes before fillOutput because
            // fillOutput may double length.
            effects.process(chunk.getInput(), chunk.filterId, chunk.length, chunk.getSecondary());
            chunk.fillOutput(tempBuffer);

            // Two timestamps come back, one for each output piece; a fresh array is allocated for
            // every chunk.
            long[] timeStamp = timestamps.getTimestamps(chunk.timestamp, chunk.filterId, new long[2]);

            // length and timestamp are copied before the chunk returns to the pool, where enqueue
            // on another thread may reload it; the samples already sit in tempBuffer.
            int inLen = chunk.length;
            long originalTimeStamp = chunk.timestamp;

            // The pool keeps at most seven spare chunks, and extra chunks are left for garbage
            // collection.
            if (freeQueue.size() < 7) {
                freeQueue.add(chunk);
            }

            // Emit the samples in pieces of at most OUTPUT_ARRAY_SIZE.
            int startIndex = 0;
            int t1 = 0;
            // A 4096-sample chunk yields two 2048-sample pieces stamped timeStamp[0] and
            // timeStamp[1]; a 3000-sample chunk yields 2048 and then 952, the second through
            // smallScratch.
            while (inLen > 0) {
                int l = (inLen > AudioChunk.OUTPUT_ARRAY_SIZE ? AudioChunk.OUTPUT_ARRAY_SIZE : inLen);
                if (l == AudioChunk.OUTPUT_ARRAY_SIZE) {
                    output.onOutput(AudioProcessor.a(tempBuffer, startIndex, l, largeScratch), timeStamp[t1], originalTimeStamp);
                } else {
                    output.onOutput(AudioProcessor.a(tempBuffer, startIndex, l, smallScratch), timeStamp[t1], originalTimeStamp);
                }
                inLen -= l;
                startIndex += l;
                t1++;
            }
        }

        // After the loop, timestamps start over, the listener is told once and released, and both
        // queues are emptied and dropped.
        timestamps.reset();
        output.onFinished();
        output = null;
        pendingQueue.clear();
        pendingQueue = null;
        freeQueue.clear();
        freeQueue = null;
    }
}
