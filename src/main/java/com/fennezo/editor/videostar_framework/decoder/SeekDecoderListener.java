/*
 * Sits between SeekController's decoder and its outputListener. Start and format events pass
 * straight through, while position and end are dropped during a seek or file switch. Each buffer's
 * timestamp is rebased from file time to movie time and clipped to the current segment. At the end
 * of a file the navigator picks the next step: either the end is reported or handleSeek moves on.
 */
package com.fennezo.editor.videostar_framework.decoder;

import android.media.MediaFormat;

class SeekDecoderListener implements DecoderListener2 {
    final SeekController owner;

    SeekDecoderListener(SeekController controller) {
        this.owner = controller;
    }

    @Override
    public void onStart() {
        owner.outputListener.onStart();
    }

    @Override
    public void onPosition(final int progress) {
        if (!owner.seeking && !owner.locked) {
            owner.ready = false;
            owner.outputListener.onPosition(progress);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
        owner.outputListener.onFormatChanged(mediaFormat);
    }

    @Override
    public void onBuffer(byte[] dataBuffer, int sampleRateHz, int pcmEncoding, long presentationTimeUs, int channelCount) {
        owner.currentPosition = presentationTimeUs;
        // For example, segmentStart 10,000,000, windowStart 2,000,000 and a timestamp of 3,000,000
        // give 11,000,000.
        owner.adjustedPosition = owner.timeline.segmentStart + presentationTimeUs - owner.timeline.windowStart;
        if (owner.adjustedPosition > owner.timeline.segmentEnd) {
            // Pushes currentPosition beyond windowEnd so that hasData() reports the end.
            owner.currentPosition = owner.timeline.windowEnd + owner.timeline.segmentStart;
        } else if (owner.adjustedPosition > owner.timeline.segmentStart) {
            // Chunks at or before segmentStart are dropped. In the example above, 11,000,000 is
            // forwarded provided segmentEnd is at least that.
            owner.outputListener.onBuffer(dataBuffer, sampleRateHz, pcmEncoding, owner.adjustedPosition, channelCount);
        }
    }

    @Override
    public void onEnd() {
        if (!owner.seeking && !owner.locked) {
            owner.currentPosition = -1;
            final int seekTo;
            seekTo = owner.timeline.advanceSegment();
            // A result of 4 from advanceSegment ends output. Any other result is passed to
            // handleSeek as a seek code.
            if (seekTo == 4) {
                owner.outputListener.onEnd();
            } else {
                owner.handleSeek(seekTo);
            }
        }
    }
}
