/*
 * Receives decoder events for a VideoEncoder and maps each frame's clip time onto the movie
 * timeline to decide whether it is drawn. It turns segment ends into the next ClipTimeline step
 * and forwards the remaining events to the encoder's own listener. It reads and writes the
 * encoder's package fields directly, so it shares state with the encoder's seek and clip-switch
 * code.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaCodec;

class ExtractorCallbackAdapter implements ErrorReporter {
    final VideoEncoder owner;

    ExtractorCallbackAdapter(VideoEncoder encoder) {
        owner = encoder;
    }

    @Override
    public void onSegmentEnd() {
        if (!owner.seeking && !owner.switching) {
            owner.lastFrameTime = -1L;
            int state = owner.timeline.handleEndOfSegment();
            if (state == ClipTimeline.END_OF_MOVIE) {
                // During single-frame extraction, setting frameTime to the movie duration ends
                // that loop's frameTime < requested test.
                if (owner.extractingFrame) {
                    owner.frameTime = owner.timeline.getDuration();
                } else {
                    owner.listener.onSegmentEnd();
                }
            } else {
                owner.applySeekResult(state);
            }
        }
    }

    @Override
    public void onReleaseDecoder() {
        if (!owner.switching) {
            owner.prepared = false;
            owner.listener.onReleaseDecoder();
        }
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo info) {
        owner.listener.onSyncFrameAvailable(info);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        owner.listener.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public void onErrorFromDecoder(String reason) {
        owner.listener.onErrorFromDecoder(reason);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        boolean shouldDraw = false;
        owner.lastFrameTime = info.presentationTimeUs;
        // Clip time to timeline time: with clipStart 10,000,000 and trimStart 2,000,000, a frame
        // at 2,500,000 becomes 10,500,000. lastFrameTime keeps the raw clip time that the encoder
        // compares with trimEnd.
        info.presentationTimeUs += owner.timeline.clipStart;
        info.presentationTimeUs -= owner.timeline.trimStart;
        owner.frameTime = info.presentationTimeUs;
        if (info.presentationTimeUs >= owner.timeline.clipStart) {
            // A frame past the segment is not drawn, and lastFrameTime becomes trimEnd +
            // clipStart, which reaches trimEnd whenever clipStart is not negative, so the
            // encoder's next check raises onSegmentEnd.
            if (info.presentationTimeUs > owner.timeline.clipEnd) {
                owner.lastFrameTime = owner.timeline.trimEnd + owner.timeline.clipStart;
            } else {
                // A seekLimit of -1 lets every in-range frame through; during extractSingleFrame
                // it hides frames more than 10000 before the target.
                shouldDraw = owner.frameTime >= owner.seekLimit && owner.listener.shouldRenderFrame(info);
            }
        }
        return shouldDraw;
    }
}
