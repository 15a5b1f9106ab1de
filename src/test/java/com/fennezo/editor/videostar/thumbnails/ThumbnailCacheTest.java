package com.fennezo.editor.videostar.thumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fennezo.editor.videostar.videocreation.FrameCallback;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The timeline's thumbnail worker goes through the one-a-second frames of the movie, the visible
 * ones first, opening each clip once for the frames that fall in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    private static TimelineFrame frame(long timestampMs) {
        TimelineFrame frame = new TimelineFrame();
        frame.setTimestamp(timestampMs);
        return frame;
    }

    @Test
    public void visibleFramesFirstThenTheRestOneClipOpenedPerClip() throws Exception {
        Movie movie = new Movie();
        movie.addClip(new Clip("/sdcard/first.mp4", 1200000L), 0);
        movie.addClip(new Clip("/sdcard/second.mp4", 1300000L), 1);
        // The timeline of a 2.5 s movie: 500 ms before each full second, and 500 ms before its end.
        ArrayList<TimelineFrame> frames = new ArrayList<>(Arrays.asList(frame(500), frame(1500), frame(2000)));

        final List<Long> asked = Collections.synchronizedList(new ArrayList<Long>());
        final CountDownLatch released = new CountDownLatch(2);
        ThumbnailCache cache = new ThumbnailCache(new FrameCallback() {
            @Override
            public void onFrameReceived(Bitmap thumbnail, String imageUri, int tileIndex) {
            }

            @Override
            public void onFrameGenerationError() {
            }

            @Override
            public boolean checkForFrameVisibility(long frameTime) {
                asked.add(frameTime);
                return frameTime == 2000;
            }

            @Override
            public void releaseExtractor() {
                released.countDown();
            }
        }, 1);
        cache.start(movie, frames);

        // One generator for each clip, released when the run ends.
        assertTrue(released.await(10, TimeUnit.SECONDS));
        // Pass 1 finds 2000 visible; then 500 and 1500 follow in timeline order.
        assertEquals(Arrays.asList(500L, 1500L, 2000L, 500L, 1500L, 1500L), asked);
    }
}
