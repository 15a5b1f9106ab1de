package com.fennezo.editor.videostar.decode.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reverse engine reads its clip in chunks from the end: while a chunk is read only the frames
 * inside it are captured, the end of the input closes the chunk, and frames seen while seeking or
 * waiting for the first frame are never captured. (Robolectric's extractor gives every sample the
 * time 0, so the rules are driven here through the engine's decoder events.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReverseEngineTest {

    private static MediaCodec.BufferInfo frame(long timeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 16, timeUs, 0);
        return info;
    }

    private static final ReverseCallback NO_CALLBACK = new ReverseCallback() {
        @Override public void onProgress(int progress) { }
        @Override public void onCompletion() { }
        @Override public void onError(String errorMessage) { }
    };

    @Test
    public void aChunkTakesOnlyItsOwnFramesAndEndsAtTheEndOfInput() {
        ReverseEngine engine = new ReverseEngine(NO_CALLBACK);
        // The chunk before the last half second of a 1.5 s clip.
        engine.chunkStart = 500000L;
        engine.chunkEnd = 1000000L;
        ReverseFrameHandler reading = new ReverseFrameHandler(engine);

        assertFalse(reading.shouldRenderFrame(frame(466666L)));
        assertEquals(466666L, engine.lastPresentationUs);
        assertTrue(reading.shouldRenderFrame(frame(500000L)));
        assertTrue(reading.shouldRenderFrame(frame(966666L)));
        // The chunk's end belongs to the chunk after it, which was written before.
        assertFalse(reading.shouldRenderFrame(frame(1000000L)));
        assertEquals(1000000L, engine.lastPresentationUs);

        // When the input ends, the chunk closes at the last frame seen.
        assertTrue(reading.shouldRenderFrame(frame(533333L)));
        reading.onSegmentEnd();
        assertEquals(533333L, engine.chunkEnd);
    }

    @Test
    public void framesWhileSeekingOrWaitingAreNeverCaptured() {
        ReverseEngine engine = new ReverseEngine(NO_CALLBACK);
        engine.chunkStart = 0L;
        engine.chunkEnd = 1500000L;

        // Waiting for the first frame: the time is noted, the frame dropped.
        SeekFrameHandler waiting = new SeekFrameHandler(engine);
        assertFalse(waiting.shouldRenderFrame(frame(700000L)));
        assertEquals(700000L, engine.lastPresentationUs);
        waiting.onSegmentEnd();
        assertEquals(0L, engine.chunkEnd);

        // Seeking: neither captured nor noted.
        engine.chunkEnd = 1500000L;
        engine.lastPresentationUs = -1;
        IdleFrameHandler seeking = new IdleFrameHandler(engine);
        assertFalse(seeking.shouldRenderFrame(frame(700000L)));
        assertEquals(-1L, engine.lastPresentationUs);

        // A decoder error in any phase ends the run.
        engine.running = true;
        seeking.onErrorFromDecoder("broken");
        assertFalse(engine.running);
        assertTrue(engine.errorOccurred);
    }
}
