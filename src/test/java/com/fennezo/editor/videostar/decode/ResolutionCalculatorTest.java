/*
 * Each test registers clips with Robolectric's ShadowMediaMetadataRetriever under their paths,
 * gathers them into a Movie and runs computeSize on a new ResolutionCalculator. The result is then
 * read from the calculator's width and height fields and from the movie itself. The first test
 * also checks that a size already set on the movie wins over the clips. The second covers a longer
 * landscape run and a tie between the two orientations.
 */
package com.fennezo.editor.videostar.decode;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The export's output size: the largest clip of the orientation that plays longer, rounded up to a
 * multiple of 16, kept on the movie.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResolutionCalculatorTest {

    /**
     * The metadata is keyed by path, so each clip needs its own name. The duration goes to the
     * retriever in milliseconds but to the Clip in microseconds: 3000 ms becomes 3,000,000.
     */
    private static Clip clip(String name, int width, int height, int rotation, long durationMs) {
        String path = "/sdcard/" + name;
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return new Clip(path, durationMs * 1000);
    }

    /**
     * Each clip is inserted at the current clip count, so the movie keeps the order the clips are
     * given in.
     */
    private static Movie movie(Clip... clips) {
        Movie movie = new Movie();
        for (Clip clip : clips) {
            movie.addClip(clip, movie.getClipCount());
        }
        return movie;
    }

    @Test
    public void largestClipOfTheLongerOrientationRoundedUpTo16() {
        // Portrait plays 4 s (a clip turned by 90 degrees counts as portrait), landscape 3 s.
        Movie movie = movie(
                clip("landscape.mp4", 1280, 720, 0, 3000),
                clip("turned.mp4", 1920, 1080, 90, 2000),
                clip("portrait.mp4", 720, 1280, 0, 2000));
        // Portrait plays 2000 + 2000 = 4000 ms against 3000 ms of landscape, so the largest
        // portrait clip is taken. That is the turned 1920x1080 clip, which counts as 1080x1920.
        ResolutionCalculator calculator = new ResolutionCalculator();
        calculator.computeSize(movie);
        // 1080 is not a multiple of 16 and rounds up to 1088 (68 × 16); 1920 is already 120 × 16
        // and stays.
        assertEquals(1088, calculator.width);
        assertEquals(1920, calculator.height);
        assertEquals(1088, movie.getWidth());
        assertEquals(1920, movie.getHeight());

        // A size already on the movie is used as it is.
        movie.setResolution(640, 480);
        // A fresh calculator is used so nothing computed by the first one can carry over into this
        // result.
        ResolutionCalculator again = new ResolutionCalculator();
        again.computeSize(movie);
        assertEquals(640, again.width);
        assertEquals(480, again.height);
    }

    @Test
    public void longerLandscapeWinsAndEqualLengthsPickPortrait() {
        ResolutionCalculator landscape = new ResolutionCalculator();
        // Landscape plays 5000 + 5000 = 10000 ms against 4000 ms of portrait, and the larger
        // landscape clip is 1920x1080.
        landscape.computeSize(movie(
                clip("wide.mp4", 1920, 1080, 0, 5000),
                clip("small.mp4", 640, 360, 0, 5000),
                clip("tall.mp4", 1080, 1920, 0, 4000)));
        assertEquals(1920, landscape.width);
        // 1080 rounds up to 1088, as in the first test.
        assertEquals(1088, landscape.height);

        // Both orientations play 3000 ms here, so the tie falls to portrait and its only clip,
        // 360x640, sets the size.
        ResolutionCalculator tie = new ResolutionCalculator();
        tie.computeSize(movie(
                clip("wide2.mp4", 1280, 720, 0, 3000),
                clip("tall2.mp4", 360, 640, 0, 3000)));
        // 360 rounds up to 368 (23 × 16); 640 is 40 × 16 and is left as it is.
        assertEquals(368, tie.width);
        assertEquals(640, tie.height);
    }
}
