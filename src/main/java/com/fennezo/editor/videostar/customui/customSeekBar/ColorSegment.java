/*
 * Holds one coloured band: its color and its width as a percent.
 */
package com.fennezo.editor.videostar.customui.customSeekBar;

public class ColorSegment {
    public int color;
    public float widthPercent;
}
