/*
 * A Filter2 stored by Clip.addAudioFilter; applyFilter only delegates to Filter2.
 */
package com.obnevex.multimedia.core;

public class PlainFilter extends Filter2 {

    @Override
    public void applyFilter(long offset, long duration, boolean test, int type, String text) {
        super.applyFilter(offset, duration, test, type, text);
    }
}
