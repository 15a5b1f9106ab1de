/*
 * Paces decoded audio and video frames against the wall clock and against each other so playback
 * runs at media speed. Audio frames go through syncAudioFrame, which smooths the timestamp and
 * sleeps in paceFrame until the wall-clock time matching the gap since the previous frame. Video
 * frames go through syncVideoFrame, which aligns against lastFrameTime in alignVideoFrame while
 * audio is enabled, and otherwise paces itself with paceFrame. Both sides share avDrift,
 * lastFrameTime and the resyncing flag: a video lag beyond 50 ms makes the audio thread pause
 * through SyncCallback until the drift recovers, while shouldRenderFrame blocks the render thread
 * on syncLock. The reset methods set one-shot flags that the next sync call consumes to rebase its
 * clocks.
 */
package com.fennezo.editor.videostar.decode;

import android.util.Log;

import com.fennezo.editor.videostar_framework.render.TimeSmoother;

import java.util.concurrent.atomic.AtomicLong;

class AvSyncController {
    private static final String tag = AvSyncController.class.getSimpleName();
    private final SyncCallback listener;

    /**
     * Wall-clock origin in microseconds (System.nanoTime() / 1000); zero means nothing has been
     * paced yet, and each paced frame advances it by that frame's interval.
     */
    private long wallClockBase;
    /**
     * Timestamp of the last frame passed through paceFrame, used for audio and also for video once
     * audio is disabled.
     */
    private long lastAudioTimestamp;

    private final TimeSmoother audioClock;
    private final TimeSmoother videoClock;

    /**
     * When true, shouldRenderFrame and syncVideoFrame return false at once; not private, so other
     * classes in the package can set it.
     */
    boolean videoStopped = false;

    private volatile boolean resyncing = false;

    private boolean audioEnabled;

    private boolean audioReset = false;

    private boolean videoReset = false;
    /**
     * Values below are shared between the audio and video threads, hence atomics; avDrift is the
     * last video delta minus the 5 ms grace, negative when video lags.
     */
    private final AtomicLong currentTimestamp = new AtomicLong(0);
    private final AtomicLong avDrift = new AtomicLong(0);
    private final AtomicLong videoDeadline = new AtomicLong(0);
    /**
     * Holds the render time recorded by shouldRenderFrame; -1 means no reference, and
     * alignVideoFrame then lets the frame through unchanged.
     */
    private final AtomicLong lastFrameTime = new AtomicLong(0);
    private final Object syncLock = new Object();
    private volatile boolean paused;

    AvSyncController(SyncCallback _listener) {
        listener = _listener;
        audioEnabled = true;

        // Both smoothers start in mode 1; setSpeedMode switches them together.
        audioClock = new TimeSmoother(1);
        videoClock = new TimeSmoother(1);

    }

    /**
     * Sleeps until wallClockBase plus the gap since the last timestamp. Example: last 1,000,000,
     * now 1,033,000 gives a 33,000 µs target; it sleeps in steps of at most 50 ms until within 100
     * µs, then moves the base by 33,000. If the target is already past, the loop is skipped but
     * the base still advances, so it follows media time rather than real time. Returns false only
     * for a repeated timestamp or from inside the loop.
     */
    private boolean paceFrame(long timestamp, boolean resetClocks) {
        if (resetClocks) {
            lastAudioTimestamp = timestamp;
            wallClockBase = System.nanoTime() / 1000;
            return true;
        }

        if (wallClockBase == 0) {
            //Very first timstamp to be rendered
            wallClockBase = System.nanoTime() / 1000;
            lastAudioTimestamp = timestamp;
            return true;
        }

        // Do nothing for just ahead of deadline
        long targetSysTime;
        // A backward timestamp becomes a zero interval with no wait; gaps over 10 s are capped to
        // 5 s so one long pause cannot stall playback.
        long frameInterval = timestamp - lastAudioTimestamp;
        if (frameInterval <  0) {
            Log.w(tag, "Weird, Timestamp went backward");
            frameInterval  = 0;
            lastAudioTimestamp = timestamp;
        }else if(frameInterval  ==  0){
            Log.i(tag, "Warning: current frame and previous frame had same timestamp");
            return false;
        }else if(frameInterval  > 10 * 1000 * 1000) {
            Log.i(tag, "Inter-frame pause was " + frameInterval / (1000 * 1000) + "sec, capping at 5 sec");
            frameInterval = 5 * 1000 * 1000;
        }
        targetSysTime = wallClockBase + frameInterval;

        long curSysTime = System.nanoTime() / 1000;

        while (curSysTime < targetSysTime - 100) {
            long diff = targetSysTime - curSysTime;
            if (diff > 50000) {
                // Max sleep 50 ms
                diff = 50000;
            } else {
                if (diff < 0) {
                    // We are behind the deadline
                    return false;
                }
            }
            try {
                // diff is in microseconds: diff / 1000 gives the milliseconds and the remainder
                // times 1000 gives the extra nanoseconds.
                Thread.sleep(diff / 1000, ((int) diff % 1000) * 1000);
            } catch (InterruptedException e) {
            }
            curSysTime = System.nanoTime() / 1000;
        }
        wallClockBase += frameInterval;
        lastAudioTimestamp = timestamp;
        return true;
    }

    /**
     * Compares the video timestamp to the last render time less 5 ms of grace. Example: last
     * 2,000,000, frame 2,040,000 gives 35,000, so it sleeps 35 ms and resumes if paused. A frame
     * at 1,900,000 gives -105,000, below -50,000, so it pauses the listener and returns false.
     * Deltas from -50,000 to 0 pass with no wait, and any wait is capped at 2 s, which also
     * pauses.
     */
    private boolean alignVideoFrame(long timestamp, boolean resetClocks) {
        if (resetClocks) {
            lastFrameTime.set(timestamp);
            return true;
        }

        long lastTimestamp = lastFrameTime.get();
        if (lastTimestamp  == -1)
            return true;

        long waitTime = 0;
        // the duration between the this presentation time stamp and the previous one
        long timestampDelta = timestamp - lastTimestamp;
        timestampDelta -= 5*1000; //grace for 5ms
        avDrift.set(timestampDelta) ;
        if (timestampDelta < -50 * 1000) {
            //fast forward only if we are behind more than 50 ms
            if (!paused){
                paused = true;
                listener.onPause(0);
            }
            return false;
        }else if (timestampDelta  > 0){
            long MAX_SYNC_DELAY = 2000 * 1000; // 2 s
            if (timestampDelta  > MAX_SYNC_DELAY) {
                waitTime = MAX_SYNC_DELAY;
                paused = true;
                listener.onPause(0);
            }else {
                waitTime = timestampDelta;
                if (paused) {
                    paused = false;
                    listener.onResume();
                }
            }
            try {
                Thread.sleep(waitTime / 1000, ((int) waitTime % 1000) * 1000);
            } catch (InterruptedException e) {
            }
        }
        return true;
    }

    long getTimestamp(){
        return currentTimestamp.get();
    }

    void setSpeedMode(int speedMode){
        videoClock.setMode(speedMode);
        audioClock.setMode(speedMode);

    }

    /**
     * Return value is false only when a resync happened, telling the caller this frame was not
     * kept in step.
     */
    boolean syncAudioFrame(long timestamp){
        timestamp = audioClock.smooth(timestamp);

        if (audioEnabled){
            paceFrame(timestamp, audioReset);
            audioReset = false;
        }else{
            Log.e(tag, "syncAudioFrame: called after removing audio track");
        }
        // Video is more than 50 ms behind: pause, poll every 100 ms until avDrift is no longer
        // negative (syncVideoFrame or a reset updates it), then rebase audio on the next frame.
        if (avDrift.get() < (- 50 * 1000)) {
            resyncing = true;
            listener.onPause(0);
            try {
                while(avDrift.get() < 0)
                    Thread.sleep(100);
            } catch (InterruptedException e) {
                avDrift.set(0);
            }
            audioReset = true;
            // resyncing is cleared under syncLock and notify wakes a render thread waiting in
            // shouldRenderFrame.
            synchronized (syncLock) {
                resyncing = false;
                syncLock.notify();
            }
            listener.onResume();
            return false;
        }

        return true;
    }

    /**
     * Records the render time as alignVideoFrame's reference. During a resync it blocks until it
     * ends and returns false; otherwise it returns true only when renderSysTime is less than 10 ms
     * past videoDeadline, on the same scale as the smoothed timestamps.
     */
    boolean shouldRenderFrame(long renderSysTime, long timestamp){
        currentTimestamp.set(timestamp);

        if (videoStopped) {
            return  false;
        }
        lastFrameTime.set(renderSysTime);

        if(resyncing){
            try {
                synchronized (syncLock){
                    while (resyncing)
                        syncLock.wait();
                }

            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }else if ((renderSysTime - videoDeadline.get()) < 10000) {
            return true;
        }

        return false;
    }

    /**
     * From now on syncVideoFrame paces video with paceFrame instead of aligning to audio.
     */
    void disableAudio(){
        audioEnabled = false;
        resetAudioState();
    }

    boolean syncVideoFrame(long timestamp){
        boolean ret = false;
        if (videoStopped) {
            return ret;
        }
        timestamp = videoClock.smooth(timestamp);

        // The deadline is read by shouldRenderFrame; a frame rendered more than 10 ms after this
        // point is dropped.
        videoDeadline.set(timestamp + 500*1000); //Dead line is 500ms from current frame, beyond that will be dropped
        if (audioEnabled){
            ret = alignVideoFrame(timestamp, videoReset);
        }else{
            paceFrame(timestamp, videoReset);
            ret = true;
        }

        videoReset = false;

        // A frame aligned while a resync is running is still reported as not to be shown.
        if (ret &&
                !resyncing){
            return true;
        }

        return false;
    }

    void restartVideo(){
        resetVideoState();
    }

    void setTimestamp(long timestamp){
        currentTimestamp.set(timestamp);
    }

    void resetAudioDrift() {
        avDrift.set(0);
    }

    /**
     * Clearing lastFrameTime makes the next alignVideoFrame pass without waiting until a new
     * render time is recorded.
     */
    void resetAudioState(){
        audioReset = true;
        lastFrameTime.set(-1);
        audioClock.reset();
    }

    void resetVideoState(){
        // Zeroing the drift also ends a waiting loop in syncAudioFrame.
        avDrift.set(0);
        videoReset = true;
        lastFrameTime.set(-1);
    }

}
