package com.fennezo.editor.videostar_framework.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeSmootherTest {

    private static long[] smooth(TimeSmoother smoother, long... times) {
        long[] out = new long[times.length];
        for (int i = 0; i < times.length; i++) {
            out[i] = smoother.smooth(times[i]);
        }
        return out;
    }

    @Test
    public void gapsAreDoubledKeptOrHalvedByMode() {
        // The first time passes through; later gaps are scaled and added to the last output.
        long[] slow = smooth(new TimeSmoother(TimeSmoother.MODE_RATE_SLOW2X), 1000, 1100, 1133);
        assertEquals(1000, slow[0]);
        assertEquals(1200, slow[1]);
        assertEquals(1266, slow[2]);

        long[] normal = smooth(new TimeSmoother(TimeSmoother.MODE_RATE_NORMAL), 1000, 1100, 1133);
        assertEquals(1100, normal[1]);
        assertEquals(1133, normal[2]);

        // Halving truncates: a gap of 33 becomes 16.
        long[] fast = smooth(new TimeSmoother(TimeSmoother.MODE_RATE_FAST2X), 1000, 1100, 1133);
        assertEquals(1050, fast[1]);
        assertEquals(1066, fast[2]);
    }

    @Test
    public void aBackwardJumpResyncsAndResetForgetsOnlyOutsideNormalMode() {
        TimeSmoother smoother = new TimeSmoother(TimeSmoother.MODE_RATE_SLOW2X);
        smooth(smoother, 1000, 1100);
        assertEquals(500, smoother.smooth(500));
        assertEquals(700, smoother.smooth(600));

        smoother.reset();
        assertEquals(5000, smoother.smooth(5000));
        assertEquals(5200, smoother.smooth(5100));

        // A mode change applies to the next gap; in normal mode reset keeps the history.
        smoother.setMode(TimeSmoother.MODE_RATE_NORMAL);
        smoother.reset();
        assertEquals(5210, smoother.smooth(5110));

        // The filter the audio thread uses starts at normal rate.
        TimestampFilter filter = new TimestampFilter();
        filter.filter(0);
        filter.setMode(TimeSmoother.MODE_RATE_FAST2X);
        assertEquals(50, filter.filter(100));
    }
}
