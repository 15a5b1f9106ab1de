/*
 * Passes audio source events on to a SegmentPlayer's callback, filtering them by the player's
 * ended, seeking and switching flags and by its timeline. Sample timestamps are mapped from
 * trimmed source time to clip time, with samples outside the clip dropped. End of stream either
 * reaches the callback or moves the player to the next segment.
 */
package com.fennezo.editor.videostar.decode;

import android.media.MediaFormat;
import android.util.Log;

class AudioExtractorListenerAdapter implements AudioExtractorListener {

    final SegmentPlayer audioExtractor;

    AudioExtractorListenerAdapter(SegmentPlayer audioExtractor) {
        this.audioExtractor = audioExtractor;
    }

    @Override
    public void onFlushed() {
        audioExtractor.callback.onFlushed();
    }

    @Override
    public void onBufferReleased(int i) {
        // The first release after ended is set only clears that flag and is not forwarded.
        if(audioExtractor.ended) {
            audioExtractor.ended = false;
            Log.v(SegmentPlayer.TAG, "DZAudioExtractor::onReleaseAudioDecoder");
        }else if (!audioExtractor.seeking && !audioExtractor.switching) {
            audioExtractor.active = false;
            audioExtractor.callback.onBufferReleased(i);
        }
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
        audioExtractor.callback.onFormatChanged(mediaFormat);
    }

    @Override
    public void onSampleAvailable(byte[] output, int size, int offset, long timestamp, int flags) {
        audioExtractor.positionSamples = timestamp;

        // Play samples between start time & end time
        long stamp = audioExtractor.timeline.clipStart + timestamp - audioExtractor.timeline.trimStart;
        // Example: clipStart 10000, trimStart 2000 and timestamp 5000 give stamp 13000. A stamp
        // past clipEnd moves the position to trimEnd instead of playing the sample, and a stamp
        // before clipStart is dropped.
        if (stamp > audioExtractor.timeline.clipEnd) {
            Log.d(SegmentPlayer.TAG, "reached end of segment lets step out");
            //lets force get out of the segment
            audioExtractor.positionSamples = audioExtractor.timeline.trimEnd;
        } else if (stamp >= audioExtractor.timeline.clipStart) {
            audioExtractor.callback.onSampleAvailable(output, size, offset, stamp, flags);
        }
    }

    @Override
    public void onEndOfStream() {
        // An end of stream that arrives during a seek or a switch is ignored.
        if(!audioExtractor.seeking && !audioExtractor.switching) {
            audioExtractor.positionSamples = -1;
            int nextSegment = audioExtractor.timeline.handleEndOfSegment();
            // 4 means there is no further segment
            if(nextSegment == 4) {
                audioExtractor.callback.onEndOfStream();
            }else {
                audioExtractor.switchSegment(nextSegment);
            }
        }
    }
}
