/*
 * Paces audio and video frames, in microseconds, against the system clock and against each other.
 * setVideoTime smooths each video time and places the audio limit 0.5 s ahead of it. It then
 * either waits for the last audio time (adjustClock) when audio sync is active, or paces against
 * wall time (setTimeBase). setAudioTime accepts audio times only within 10 ms of that limit, and
 * isInSync may pace audio and waits 10 ms when it runs ahead. Per-stream stall flags drive the
 * SyncListener, whose onResume fires only when the other stream is not stalled.
 */
package com.fennezo.editor.videostar_framework.decoder;

import com.fennezo.editor.videostar_framework.DebugLog;
import com.fennezo.editor.videostar_framework.render.TimeSmoother;

import java.util.concurrent.atomic.AtomicLong;

class AvSyncClock {
    private boolean videoClockActive;
    private boolean audioClockActive;
    /**
     * When true, setAudioTime and setVideoTime return false without touching the clocks.
     */
    boolean disabled = false;
    private boolean resetPending = false;
    private boolean modifyPending = false;
    private final TimeSmoother audioClock;
    private final TimeSmoother videoClock;
    /**
     * Smoothed video time plus 0.5 s, the latest audio time allowed before audio counts as ahead.
     */
    private final AtomicLong audioBaseTime = new AtomicLong(0L);
    /**
     * Last audio presentation time; -1 after a reset means none yet, and adjustClock then lets
     * video run without waiting.
     */
    private final AtomicLong lastTimestamp = new AtomicLong(0L);
    private volatile boolean audioStalled;
    private volatile boolean videoStalled;
    /**
     * Together with mediaTimeBase, an anchor pairing wall time with media time; 0 means not yet
     * anchored.
     */
    private long systemTimeBase;
    private long mediaTimeBase;
    private long presentationOffset;
    private long seekTarget = 0;

    private static final String TAG = AvSyncClock.class.getSimpleName();

    private final SyncListener listener;

    AvSyncClock(SyncListener listener) {
        this.listener = listener;
        audioClockActive = true;
        videoClockActive = true;
        audioClock = new TimeSmoother(1);
        videoClock = new TimeSmoother(1);
    }

    /**
     * Waits until wall time is as far past the anchor as timestamp is past mediaTimeBase, then
     * moves both anchors. E.g. mediaTimeBase 1,000,000 and timestamp 1,040,000 wait until 40 ms
     * after systemTimeBase. Gaps over 10 s count as 5 s, an equal timestamp returns false, and an
     * earlier one re-anchors media time without waiting.
     */
    private boolean setTimeBase(long timestamp, boolean reset) {
        boolean ok = true;
        if (reset) {
            mediaTimeBase = timestamp;
            systemTimeBase = System.nanoTime() / 1000;
            presentationOffset = -20 * 1000;        // 20 ms offset
        } else if (systemTimeBase == 0) {
            systemTimeBase = System.nanoTime() / 1000;
            mediaTimeBase = timestamp;
        } else {
            long diff = timestamp - mediaTimeBase;
            if (diff < 0) {
                mediaTimeBase = timestamp;
                diff = 0;
            } else if (diff == 0) {
                ok = false;
            } else if (diff > 10 * 1000000) {
                diff = 5 * 1000000;
            }

            if (ok) {
                long systemDiff = systemTimeBase + diff;
                long systemTime = System.nanoTime() / 1000;

                // Stops within 100 µs of the target, sleeping at most 50 ms per step; microseconds
                // split into ms and ns, e.g. 1,234 gives 1 ms and 234,000 ns. An interrupt only
                // ends one sleep early.
                while (systemTime < (systemDiff - 100)) {
                    long sleepTime = systemDiff - systemTime;
                    if (sleepTime > 50000) {
                        sleepTime = 50000;      // 50 ms
                    } else if (sleepTime < 0) {
                        return false;
                    }
                    try {
                        DebugLog.logError(this, "Sleep! Thread:" + Thread.currentThread().toString());
                        Thread.sleep(sleepTime / 1000, (int) (sleepTime % 1000) * 1000);
                    } catch (InterruptedException e) {

                    }
                    systemTime = System.nanoTime() / 1000;
                }

                systemTimeBase += diff;
                mediaTimeBase += diff;
            }

        }
        return ok;
    }

    /**
     * Holds video until audio catches up. Video more than 50 ms behind the last audio time is
     * marked stalled and refused. Video up to 2 s ahead sleeps that gap (30 ms for 1,030,000
     * against 1,000,000), and a gap over 2 s reports a stall and sleeps 2 s.
     */
    private boolean adjustClock(long presentationTime, boolean reset) {
        boolean ok = true;
        long sleepTime = 2 * 1000000;

        if (reset) {
            lastTimestamp.set(presentationTime);
        } else {
            long audioTime = lastTimestamp.get();
            if (audioTime == -1)
                return true;

            long diffTimeUs = presentationTime - audioTime;

            if (diffTimeUs < -50000) {
                if (!videoStalled) {
                    videoStalled = true;
                    listener.onStall(0);
                }

                ok = false;
            } else if (diffTimeUs > 0) {
                if (diffTimeUs > 2 * 1000000) {
                    videoStalled = true;
                    listener.onStall(0);
                } else {
                    if (videoStalled) {
                        videoStalled = false;
                        if (!audioStalled) {
                            listener.onResume();
                        }
                    }
                    sleepTime = diffTimeUs;
                }

                try {
                    Thread.sleep(sleepTime / 1000, (int) (sleepTime % 1000) * 1000);
                } catch (InterruptedException e) {

                }
            }
        }
        return ok;
    }

    void disableAudioSync() {
        audioClockActive = false;
        resetClock();
    }

    void setPlaybackSpeed(int speed) {
        videoClock.setMode(speed);
        audioClock.setMode(speed);
    }

    /**
     * Returns true unless the smoothed audio time is over 10 ms past audioBaseTime, in which case
     * it sleeps 10 ms first; with video at 2,000,000, an audio time of 2,515,000 fails.
     */
    boolean isInSync(long presentationTime) {
        boolean ok = false;
        long pres = audioClock.smooth(presentationTime);
        if (audioClockActive) {
            DebugLog.logDebug(this, "Pres:" + pres + " Reset:" + resetPending);
            setTimeBase(pres, resetPending);
            resetPending = false;
        }

        if (pres - audioBaseTime.get() > 10000) {
            try {
                DebugLog.logError(this, "Sleep A");
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        } else {
            ok = true;
        }

        return ok;
    }

    boolean setAudioTime(final long presentationTime, long presentationOffset) {
        boolean ok = false;
        this.seekTarget = presentationOffset;

        DebugLog.logDebug(this, "Set A:" + presentationTime);

        if (!disabled) {
            long lag = presentationTime - audioBaseTime.get();

            // A stall is raised only while video sync is active, yet the result below still
            // requires lag under 10 ms.
            if (videoClockActive && lag > 10000) {
                audioStalled = true;
                listener.onStall(0);
            } else if (audioStalled) {
                audioStalled = false;
                if (!videoStalled)
                    listener.onResume();
            }

            lastTimestamp.set(presentationTime);

            ok = (lag < 10000);
        }

        return ok;
    }

    void disableVideoSync() {
        videoClockActive = false;
        requestReset();
    }

    boolean setVideoTime(long pres) {
        DebugLog.logDebug(this, "Time:" + pres);
        boolean ok = true;

        if (disabled) {
            ok = false;
        } else {
            long presentationTime = videoClock.smooth(pres);
            audioBaseTime.set(500000 + presentationTime);    // allowable audio lag: 0.5 sec
            if (audioClockActive) {
                // With audio sync the video waits on audio; without it, video paces itself against
                // wall time.
                ok = adjustClock(presentationTime, modifyPending);
            } else {
                DebugLog.logDebug(this, "Modif:" + presentationTime + " Reset:" + modifyPending);
                setTimeBase(presentationTime, modifyPending);
            }
            modifyPending = false;
        }
        return ok;
    }

    /**
     * Makes the next isInSync re-anchor the time base, and lets video run freely until the next
     * audio time.
     */
    void resetClock() {
        resetPending = true;
        lastTimestamp.set(-1);
        audioClock.reset();
    }

    /**
     * Reports the offset from the last setAudioTime, not presentationTime.
     */
    void notifySeek(long presentationTime) {
        listener.onSeek(seekTarget);
    }

    /**
     * Makes the next setVideoTime re-anchor, or record its time as the audio reference when audio
     * sync is on.
     */
    void requestReset() {
        modifyPending = true;
        lastTimestamp.set(-1);
    }
}
