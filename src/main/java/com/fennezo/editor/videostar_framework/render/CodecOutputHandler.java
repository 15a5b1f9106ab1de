/*
 * Adapts decoder callbacks to a CodecCallback and paces frames in real time as they arrive. Each
 * accepted frame gets a rate-adjusted timestamp from a TimeSmoother. Throttle then sleeps for the
 * gap since the previous frame, and the listener receives the frame with that timestamp, or with 0
 * when the frame did not move forward in time.
 */
package com.fennezo.editor.videostar_framework.render;

import android.media.MediaCodec;

import com.fennezo.editor.videostar_framework.decoder.ReverseCallback;

public class CodecOutputHandler implements ReverseCallback {

    private boolean paused = false;

    private CodecCallback listener;
    private TimeSmoother smoother;
    private long lastPts;
    private boolean firstFrame = true;
    private boolean eosReceived;

    public CodecOutputHandler(CodecCallback listener) {
        this.listener = listener;
        this.smoother = new TimeSmoother(TimeSmoother.MODE_RATE_NORMAL);
    }

    /**
     * Works on raw timestamps in microseconds and divides by 1000 to sleep in milliseconds: frames
     * at 0 and 33366 sleep 33 ms. A repeated or earlier timestamp sleeps nothing and returns
     * false. An interrupt just ends the sleep early.
     */
    private boolean throttle(long pts, boolean firstFrame) {
        boolean render = true;
        if ( firstFrame ) {
            lastPts = pts;
        } else {
            long delta = (pts - lastPts)/1000;
            lastPts = pts;
            if ( delta > 0 )  {
                try {
                    Thread.sleep(delta);
                } catch (InterruptedException e) {

                }
            } else {
                render = false;
            }
        }
        return render;
    }

    public void setMode(int mode) {
        smoother.setMode(mode);
    }

    @Override
    public void configure(int videoWidth, int videoHeight, int videoRotation) {
        if ( listener != null ) {
            listener.onSizeChanged(videoWidth, videoHeight, videoRotation);
        }
    }

    @Override
    public void onError(String error) {
        if ( listener != null ) {
            listener.onError(error);
        }
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo info) {

        long smoothTs = smoother.smooth(info.presentationTimeUs), out = smoothTs;

        if (!throttle(info.presentationTimeUs, firstFrame)) {
            out = 0;
        }

        if (listener != null) {
            listener.onFrame(info, out);
        }

        // Cleared after the first frame, so only that frame seeds lastPts without sleeping.
        firstFrame = false;

        return true;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
    }

    @Override
    public void onStreamEnd() {

        eosReceived = true;

        if ( listener != null ) {
            listener.onStreamEnd();
        }
    }

    @Override
    public void onDecoderReleased() {

        if ( listener != null ) {
            listener.onStreamReady();
        }
    }
}
