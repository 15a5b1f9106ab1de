package com.fennezo.editor.videostar.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * The transcoder's progress is the share of the clips' total length already read, and cancelling
 * a conversion that has not started ends it at once as failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoTranscoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> reports = new ArrayList<>();

    private final ConversionListener listener = new ConversionListener() {
        @Override
        public void onProgress(int progress) {
            reports.add("progress " + progress);
        }

        @Override
        public void onConversionFinished(boolean result, int completedCount) {
            reports.add("finished " + result + " " + completedCount);
        }
    };

    private String clip(String name, long durationMs) throws Exception {
        String path = folder.newFile(name).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return path;
    }

    private VideoTranscoder transcoder() throws Exception {
        return new VideoTranscoder(
                new String[]{clip("a.mp4", 10000), clip("b.mp4", 20000)},
                new String[]{folder.getRoot() + "/a_out.mp4", folder.getRoot() + "/b_out.mp4"},
                new int[]{640, 640}, new int[]{360, 360}, new boolean[]{true, true}, listener);
    }

    @Test
    public void progressCountsTheClipsDoneAndTheTimeReadInTheCurrentOne() throws Exception {
        VideoTranscoder transcoder = transcoder();
        assertEquals(30000000L, transcoder.totalDuration);
        ProgressTimerTask tick = new ProgressTimerTask(new TranscodeTask(transcoder));

        // The first clip (10 s) is done and 5 s of the second are read: 15 of 30 s.
        transcoder.elapsedTime = 10000000L;
        transcoder.lastSampleTime = 5000000L;
        tick.run();
        // After the last clip the tick reports 100 and stops its timer.
        transcoder.allSegmentsDone = true;
        transcoder.timer = new java.util.Timer();
        tick.run();

        assertEquals("[progress 50, progress 100]", reports.toString());
        assertNull(transcoder.timer);
    }

    @Test
    public void cancelBeforeStartEndsTheConversionAsFailed() throws Exception {
        VideoTranscoder transcoder = transcoder();
        transcoder.cancel();
        assertEquals("[finished false 0]", reports.toString());
        // Released: nothing more is reported.
        transcoder.cancel();
        assertEquals("[finished false 0]", reports.toString());
    }
}
