package com.fennezo.editor.videostar.decode;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The export's speed modes: each decoded frame goes to the generator's SpeedController, which
 * maps its time by the speed in force, and the generator looks up the movie's speed effect at the
 * frame (49 fast, 50 slow) and tells the encoder. The frames are handed in as the video decoder
 * reports them: Robolectric's MediaExtractor gives every sample time 0, so a decoded clip has no
 * frame times to map.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieGeneratorTest {

    /**
     * The generator's encoder, seen from the generator: the frame times and speed modes it is
     * handed (its GL side draws nothing under Robolectric).
     */
    private static final class RecordingEncoder extends MovieEncoder {
        final List<Long> frameTimes = new ArrayList<>();
        final List<Integer> modes = new ArrayList<>();

        RecordingEncoder(MovieGenerator generator) {
            super(generator, new VideoTransform());
        }

        @Override
        void onFrameAvailable(SurfaceTexture surfaceTexture, long timestamp) {
            frameTimes.add(timestamp);
        }

        @Override
        void setSpeedMode(int mode) {
            modes.add(mode);
        }
    }

    @Test
    public void aClipNotReportedAsVideoGivesTheDefaultSize() {
        Movie movie = new Movie();
        movie.addClip(new Clip("/sdcard/unprobed.mp4", 10000000L), 0);
        MovieGenerator generator = new MovieGenerator(movie, null);
        assertEquals(1920, generator.getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920));
    }

    @Test
    public void fastDropsEveryOtherFrameAndHalvesTheGapsSlowDoublesThem() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Movie movie = new Movie();
        movie.addClip(new Clip(path, 10000000L), 0);
        // Normal up to 0.2 s, fast from 0.2 s to 0.4 s, slow from 0.4 s to 0.6 s.
        movie.openEffect(Movie.TRACK_VIDEO, 200000L, 49, null, null);
        movie.closeEffect(Movie.TRACK_VIDEO, 400000L);
        movie.openEffect(Movie.TRACK_VIDEO, 400000L, 50, null, null);
        movie.closeEffect(Movie.TRACK_VIDEO, 600000L);
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.createDefaultFlavour());

        MovieGenerator generator = new MovieGenerator(movie, null);
        RecordingEncoder encoder = new RecordingEncoder(generator);
        generator.encoder = encoder;
        generator.createAudioThread();
        try {
            // A 25 fps clip: frames at 20 ms, 60 ms ... 580 ms.
            for (long pts = 20000L; pts < 600000L; pts += 40000L) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, 64, pts, 0);
                generator.controller.shouldRenderFrame(info);
            }
        } finally {
            generator.finishRecording();
        }

        // A speed takes effect from the frame after the one that meets it: normal 40 ms steps;
        // then fast, every other frame skipped and 20 ms a step; then slow, 80 ms a step.
        assertEquals(Arrays.asList(20000L, 60000L, 100000L, 140000L, 180000L,
                240000L, 280000L,
                320000L, 400000L, 480000L, 560000L, 640000L), encoder.frameTimes);
        assertEquals(Arrays.asList(49, 50), encoder.modes);
    }
}
