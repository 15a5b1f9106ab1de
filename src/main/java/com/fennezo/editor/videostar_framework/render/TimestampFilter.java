/*
 * Passes timestamps through one TimeSmoother that starts at normal rate, and setMode switches its
 * rate.
 */
package com.fennezo.editor.videostar_framework.render;

public class TimestampFilter {

    private TimeSmoother smoother = new TimeSmoother(TimeSmoother.MODE_RATE_NORMAL);

    private boolean enabled = false;

    public long filter(long time) {
        return smoother.smooth(time);
    }

    public void setMode(int beType) {
        smoother.setMode(beType);
    }
}
