/*
 * Exercises Movie together with its helpers: the clip layout after add, move and remove; open and
 * closed cuts, with CutObserver and commit and reset; effect ranges made through EffectObserver
 * and FilterList; and lookups by time. movie() builds clips named /clipN.mp4 whose paths match the
 * metadata registered in the cut test, and assertLayout checks the layout rules after each edit.
 * Conflicts records what EffectObserver reports when two audio ranges meet.
 */
package com.obnevex.multimedia.core;

import android.media.MediaMetadataRetriever;

import com.fennezo.editor.videostar.playback2.CutConflictListener;
import com.fennezo.editor.videostar.playback2.CutObserver;
import com.obnevex.multimedia.EffectConflictListener;
import com.obnevex.multimedia.EffectObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The movie model: clips laid back to back, cuts, effect ranges and the lookups by time. Times
 * are microseconds; S is one second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MovieTest {
    private static final long S = 1000000L;

    /**
     * Appends one clip per argument, each at index i, so clip i has path /clipi.mp4 and starts at
     * the sum of the earlier durations.
     */
    private static Movie movie(long... seconds) {
        Movie movie = new Movie();
        for (int i = 0; i < seconds.length; i++)
            movie.addClip(new Clip("/clip" + i + ".mp4", seconds[i] * S), i);
        return movie;
    }

    /**
     * Checks that clips are contiguous from 0 and that each index equals its position. Each end is
     * start plus duration, and each first cut segment starts with its clip. For durations 10, 3
     * and 5 s, the starts are 0, 10 and 13 s and the movie lasts 18 s.
     */
    private static void assertLayout(Movie movie, String... paths) {
        long start = 0;
        assertEquals(paths.length, movie.getClipCount());
        for (int i = 0; i < paths.length; i++) {
            Clip clip = movie.getClip(i);
            assertEquals(paths[i], clip.getPath());
            assertEquals(i, clip.getIndex());
            assertEquals(start, clip.getStartTime());
            assertEquals(start + clip.duration, clip.getEndTime());
            assertEquals(start, clip.getCutSegment(0).getStartTime());
            start += clip.duration;
        }
        assertEquals(start, movie.getDuration());
    }

    @Test
    public void clipsLieBackToBackWithTheirIndexesAfterAddMoveAndRemove() {
        Movie movie = new Movie();
        movie.addClip(new Clip("/a.mp4", 10 * S), 0);
        movie.addClip(new Clip("/b.mp4", 5 * S), 1);
        movie.addClip(new Clip("/c.mp4", 3 * S), 1);
        // Inserting at index 1 pushes b to index 2, so c starts at 10 s and b at 13 s.
        assertLayout(movie, "/a.mp4", "/c.mp4", "/b.mp4");

        // an index past the end appends
        movie.addClip(new Clip("/d.mp4", 2 * S), 9);
        assertLayout(movie, "/a.mp4", "/c.mp4", "/b.mp4", "/d.mp4");

        // b moves from position 2 to the front, and a and c shift one place right.
        movie.moveClip(2, 0);
        assertLayout(movie, "/b.mp4", "/a.mp4", "/c.mp4", "/d.mp4");
        assertTrue(movie.hasClipAfter(movie.getClip(2)));
        assertFalse(movie.hasClipAfter(movie.getClip(3)));

        // Removing a closes the gap: c now starts at 5 s and d at 8 s.
        movie.removeClip(1);
        assertLayout(movie, "/b.mp4", "/c.mp4", "/d.mp4");
        assertSame(movie.getClip(1), movie.findClipByPath("/c.mp4"));
        assertEquals(1, movie.indexOf(movie.getClip(1)));
        assertNull(movie.findClipByPath("/a.mp4"));

        movie.clearClips();
        assertEquals(0, movie.getDuration());
        // A movie with no clips has zero duration and is not valid.
        assertFalse(movie.isValid());
    }

    @Test
    public void noCutIsReportedAtATimePastTheMoviesEnd() {
        // 20 s lies beyond this 10-s movie; the answer is CUT_NONE, and nothing is thrown.
        assertEquals(Movie.CUT_NONE, movie(10).getCutStateAt(20 * S));
    }

    @Test
    public void aCutIsOpenedClosedCommittedAndUndone() {
        // The shadow retriever answers 10000 ms for each path, matching the 10-s clips built
        // below.
        ShadowMediaMetadataRetriever.addMetadata("/clip0.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata("/clip1.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Movie movie = movie(10, 10);

        // An end of −1 leaves the segment open; 12 s falls in clip 1, which spans 10..20 s.
        movie.addSegment(12 * S, -1);
        assertEquals(Movie.CUT_OPEN, movie.getCutStateAt(12 * S));
        // the cut observer tracks that clip and rejects a time past the movie's end, leaving the
        // cut open and reporting no conflict
        CutObserver observer = new CutObserver(movie, new CutConflictListener() {
            @Override
            public void onCutConflict() {
                fail("conflict");
            }
        });
        // A valid time returns the clip index (1); one microsecond past the end returns −1.
        assertEquals(1, observer.tryOpenCut(12 * S, 1));
        assertEquals(-1, observer.tryOpenCut(20 * S + 1, 1));
        assertEquals(Movie.CUT_OPEN, movie.getCutStateAt(12 * S));
        assertEquals(Movie.CUT_NONE, movie.getCutStateAt(5 * S));
        // Closing at 15 s completes the segment, so 12 s is no longer inside an open cut.
        movie.closeOpenSegment(15 * S);
        assertEquals(Movie.CUT_NONE, movie.getCutStateAt(12 * S));

        CutSegment cut = movie.getClip(1).getSegmentList().get(0);
        assertEquals(12 * S, cut.getStartTime());
        assertEquals(15 * S, cut.getEndTime());
        // Clip-relative times subtract clip 1's 10-s start: 12 − 10 = 2 and 15 − 10 = 5.
        assertEquals(2 * S, cut.getClipStartTime());
        assertEquals(5 * S, cut.getClipEndTime());
        assertEquals(3 * S, cut.getDuration());
        // From 13 s, which is inside the cut, the cut is returned only when the flag is true.
        assertSame(cut, movie.getNextCutSegment(0, false));
        assertNull(movie.getNextCutSegment(13 * S, false));
        assertSame(cut, movie.getNextCutSegment(13 * S, true));

        // validateCuts answers whether the cuts now differ from this snapshot: false at first,
        // true after the extra 16..17-s cut, and false again once only the snapshot's cut is
        // restored.
        ArrayList<CutSegment> backup = movie.getCuts();
        assertFalse(movie.validateCuts(backup));
        movie.addSegment(16 * S, 17 * S);
        assertTrue(movie.validateCuts(backup));
        movie.clearCuts();
        movie.getClip(1).addSegment(backup.get(0));
        assertFalse(movie.validateCuts(backup));

        // the cut closes up: clip 1 keeps 0..2 s and 5..10 s, right after clip 0
        movie.commitChanges();
        Clip clip = movie.getClip(1);
        assertEquals(7 * S, clip.duration);
        assertEquals(17 * S, movie.getDuration());
        assertEquals(10 * S, clip.getCutSegment(0).getStartTime());
        assertEquals(12 * S, clip.getCutSegment(1).getStartTime());
        assertEquals(5 * S, clip.getCutSegment(1).getClipStartTime());
        assertEquals(17 * S, clip.getCutSegment(1).getEndTime());

        // editing again makes the clip whole, with its cut where it was
        movie.resetClipState();
        assertEquals(20 * S, movie.getDuration());
        assertEquals(12 * S, clip.getSegmentList().get(0).getStartTime());
        assertTrue(movie.hasPlayableContent());
    }

    @Test
    public void effectRangesMoveWithTheirClipAndAreCutAroundACut() {
        Movie movie = movie(10, 10);
        EffectObserver observer = new EffectObserver(movie, new Conflicts());
        // a slow-motion range from 11 s to 19 s on clip 1
        observer.openVideoEffect(11 * S, 50, "#7f00ff00");
        observer.openVideoEffect(12 * S, 50, "#7f00ff00");
        observer.closeVideoEffect(19 * S);
        // a text range from 12 s to 14 s on clip 1
        FilterList text = movie.getFilterListAt(12 * S);
        text.startSegment(12 * S);
        assertTrue(text.hasOpenSegment());
        text.endSegment(14 * S);
        assertFalse(text.hasOpenSegment());

        assertEquals(1, movie.getClip(1).getVideoFilters().filters.size());
        assertEquals(50, movie.getVideoFilterIdAt(15 * S));
        assertNotNull(movie.getFilterListAt(13 * S).getFilterAt(13 * S));

        // clip 1 moves to the front; its ranges go with it
        movie.moveClip(1, 0);
        // Clip 1 now spans 0..10 s, so its effect covers 1..9 s; 15 s now falls in the clip
        // without an effect, which answers 0.
        assertEquals(50, movie.getVideoFilterIdAt(5 * S));
        assertEquals(0, movie.getVideoFilterIdAt(15 * S));
        assertNotNull(movie.getFilterListAt(3 * S).getFilterAt(3 * S));
        // a second text range, at 3.5..4.5 s
        movie.getFilterListAt(3500000).startSegment(3500000);
        movie.getFilterListAt(3500000).endSegment(4500000);

        // cut 3..5 s of that clip: the effect is split around it, the first text is cut back to
        // it and the second, wholly inside it, is dropped
        movie.addSegment(3 * S, 5 * S);
        movie.commitChanges();
        ArrayList<Filter2> effects = movie.getClip(0).getVideoFilters().filters;
        assertEquals(2, effects.size());
        assertEquals(1 * S, effects.get(0).getStartTime());
        assertEquals(3 * S, effects.get(0).getEndTime());
        assertEquals(5 * S, effects.get(1).getStartTime());
        assertEquals(9 * S, effects.get(1).getEndTime());
        ArrayList<Filter2> texts = movie.getClip(0).getTextFilters().filters;
        assertEquals(1, texts.size());
        assertEquals(2 * S, texts.get(0).getStartTime());
        assertEquals(3 * S, texts.get(0).getEndTime());

        // removing the text at a time answers its layout id, and -1 once none is left there
        assertEquals(200, movie.getFilterListAt(2500000).removeAt(2500000));
        assertEquals(-1, movie.getFilterListAt(2500000).removeAt(2500000));
    }

    @Test
    public void lookupsByTimeFindTheClipAndTheEffectsThere() {
        Movie movie = movie(10, 10);
        // Boundaries: 10 s belongs to clip 1, and 20 s, the movie's end, still answers clip 1; −1
        // and any time past 20 s answer null.
        assertSame(movie.getClip(0), movie.getClipAt(0));
        assertSame(movie.getClip(0), movie.getClipAt(10 * S - 1));
        assertSame(movie.getClip(1), movie.getClipAt(10 * S));
        assertSame(movie.getClip(1), movie.getClipAt(20 * S));
        assertNull(movie.getClipAt(-1));
        assertNull(movie.getClipAt(20 * S + 1));

        Conflicts conflicts = new Conflicts();
        EffectObserver observer = new EffectObserver(movie, conflicts);
        // With no effects placed, the lookups return the defaults: 100 for audio, 0 for video and
        // 200 for text, and no audio filter object.
        assertEquals(100, movie.getAudioFilterIdAt(3 * S));
        assertEquals(0, movie.getVideoFilterIdAt(3 * S));
        assertEquals(200, movie.getTextFilterIdAt(3 * S));
        assertNull(movie.getAudioFilterAt(3 * S));

        // baby voice from 2 s until the selection goes back to none at 4 s
        observer.openAudioEffect(2 * S, 102, "#7fff0000");
        observer.openAudioEffect(3 * S, 102, "#7fff0000");
        observer.openAudioEffect(4 * S, 100, null);
        assertEquals(102, movie.getAudioFilterIdAt(2 * S));
        assertEquals(102, movie.getAudioFilterIdAt(4 * S - 1));
        assertEquals(100, movie.getAudioFilterIdAt(4 * S));
        assertEquals("#7fff0000", movie.findAudioEffect(3 * S).getColor());

        // a text overlay with layout 201 from 5 s to 7 s
        AudioFilter words = new AudioFilter();
        words.setText("hi");
        // Layout 201 at 5 s starts the text, and 200 with no filter at 7 s ends it.
        observer.updateSegment(5 * S, 201, words);
        observer.updateSegment(7 * S, 200, null);
        assertEquals(201, movie.getTextFilterIdAt(6 * S));
        assertSame(words, movie.getAudioFilterAt(6 * S));
        // getEffects returns one EffectFilter2 entry, while getAudioFilters returns the same
        // AudioFilter instance that was placed.
        ArrayList<EffectFilter> copies = movie.getEffects();
        assertEquals(1, copies.size());
        assertTrue(copies.get(0) instanceof EffectFilter2);
        assertSame(words, movie.getAudioFilters().get(0));

        // an echo opened at 1 s runs into the baby voice at 2 s and is ended just before it
        observer.openAudioEffect(1 * S, 106, null);
        observer.checkEffectConflict(3 * S);
        assertEquals(1, conflicts.count);
        assertEquals(Movie.TRACK_AUDIO, conflicts.mode);
        assertEquals(106, movie.getAudioFilterIdAt(1500000));
        assertEquals(102, movie.getAudioFilterIdAt(2 * S));
        assertNull(movie.getOpenEffect(Movie.TRACK_AUDIO));
    }

    /**
     * Counts the conflict reports and keeps the track of the last one; a mode of −1 means none has
     * been reported yet.
     */
    private static class Conflicts implements EffectConflictListener {
        int count;
        int mode = -1;

        @Override
        public void onEffectConflict(int mode) {
            count++;
            this.mode = mode;
        }
    }
}
