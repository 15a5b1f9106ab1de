/*
 * Rescales timestamps for playback rate. Each output advances from the previous output by the
 * input's step, doubled in slow mode and halved in fast mode.
 */
package com.fennezo.editor.videostar_framework.render;

public class TimeSmoother {

    private static final String TAG = TimeSmoother.class.getSimpleName();

    public static final int MODE_RATE_SLOW2X = 0;
    public static final int MODE_RATE_NORMAL = 1;
    public static final int MODE_RATE_FAST2X = 2;

    private long lastInput = -1;
    private long lastOutput = -1;
    private int mode = MODE_RATE_NORMAL;

    public TimeSmoother(int mode) {
        this.mode = mode;
    }

    /**
     * Inputs 0, 1000, 2000 give 0, 2000, 4000 in MODE_RATE_SLOW2X and 0, 500, 1000 in
     * MODE_RATE_FAST2X. A backward step returns the input unchanged, and that value becomes the
     * new base.
     */
    private long computeOutput(long presentationTimeNs) {

        long delta = presentationTimeNs - lastInput;

        if (delta >= 0) {

            switch (mode) {

                case MODE_RATE_SLOW2X:
                    delta *= 2;
                    break;

                case MODE_RATE_FAST2X:
                    delta /= 2;
                    break;
            }

            presentationTimeNs = lastOutput + delta;
        }

        return presentationTimeNs;
    }

    public long smooth(long presentationTimeNs) {

        long out;
        if (lastInput == -1) {
            out = presentationTimeNs;
        } else {
            out = computeOutput(presentationTimeNs);
        }

        lastInput = presentationTimeNs;
        lastOutput = out;

        return out;
    }

    /**
     * Clears history only outside normal mode. Since -1 marks no prior input, an input of -1 also
     * counts as a first frame.
     */
    public void reset() {
        if (mode != MODE_RATE_NORMAL) {
            lastInput = -1;
            lastOutput = -1;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
