/*
 * Draws a seek bar whose track is a row of coloured bands, with the movie's cut segments painted
 * over them in the overlay color and the stock progress and thumb drawn last. setColorSegments
 * supplies the bands and lifts any pause. rebuildSegments maps each clip's cut segment times to
 * pixel ranges, using the width saved by onMeasure and onSizeChanged. After pauseUpdates,
 * rebuildSegments does nothing until setColorSegments or a size change clears the flag.
 */
package com.fennezo.editor.videostar.customui.customSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.util.ArrayList;

public class CustomSeekBar extends SeekBar {

    /**
     * Pixel ranges of cut segments, rebuilt by rebuildSegments; null until the first rebuild, and
     * then no overlay is drawn.
     */
    ArrayList<SeekSegment> segments;

    private ArrayList<ColorSegment> colorSegments;
    private Rect segmentRect = new Rect();
    private Rect overlayRect = new Rect();
    private Paint paint = new Paint();
    private Paint borderPaint = new Paint();
    /**
     * Width in pixels used to scale times; while it is 0, every segment maps to pixel 0.
     */
    private int measuredWidth = 0;
    private boolean updatesPaused = false;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void pauseUpdates() {
        updatesPaused = true;
    }

    /**
     * fullTime is used as the end of an open segment whose end time is -1.
     */
    public void rebuildSegments(long fullTime) {
        if (updatesPaused) {
            return;
        }
        if (segments != null)
            segments.clear();
        else
            segments = new ArrayList<>();
        Movie mMovie = DZDazzleApplication.getMovie();
        for (int counter = 0; counter < mMovie.getClipCount(); counter++) {
            ArrayList<CutSegment> segmentArrayList = mMovie.getClip(counter).getSegmentList();
            // An exception inside one clip's loop drops that clip's remaining segments and is
            // printed, and the next clip is still processed.
            try {
                for (CutSegment cutsegment : segmentArrayList) {
                    int start, end;
                    // Time to pixel: width 1000, duration 20000 and start 5000 give
                    // floor(1000*5000/20000) = 250.
                    start = (int) Math.floor((float) (measuredWidth * cutsegment.getStartTime()) / mMovie.getDuration());
                    // A segment without an end that is still active extends to the given time
                    if (cutsegment.getEndTime() == -1L && cutsegment.isOpen())
                        end = (int) Math.floor((float) (measuredWidth * fullTime) / mMovie.getDuration());
                    else
                        end = (int) Math.floor((float) (measuredWidth * cutsegment.getEndTime()) / mMovie.getDuration());
                    segments.add(new SeekSegment(start, end));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        invalidate();
    }

    /**
     * Keeps the given list itself, so later changes to it show on the next draw.
     */
    public void setColorSegments(ArrayList<ColorSegment> segments) {
        colorSegments = segments;
        updatesPaused = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bands set, nothing at all is painted, not even the stock bar, because
        // super.onDraw is inside this block.
        if ((colorSegments != null) && (colorSegments.size() > 0)) {
            int width = getWidth();
            int height = getHeight();
            int offset = getThumbOffset();
            int startPosition = 0;
            for (int i = 0; i < colorSegments.size(); i++) {
                ColorSegment seg = colorSegments.get(i);
                paint.setColor(seg.color);
                // Widths are truncated: three bands of 33.3% on width 1000 give 333 each, so the
                // third would end at 999.
                int segmentWidth = (int) ((seg.widthPercent * width) / 100.0f);
                int endPosition = startPosition + segmentWidth;
                // The last band is stretched or shrunk to end exactly at the view width, which
                // closes any rounding gap.
                if (i == colorSegments.size() - 1 && endPosition != width) {
                    endPosition = width;
                }
                // Bands are inset at top and bottom by half the thumb offset.
                segmentRect.set(startPosition, offset / 2, endPosition, height - offset / 2);
                canvas.drawRect(segmentRect, paint);
                startPosition += segmentWidth;
            }

            paint.setColor(AppUtils.resolveColor(getContext(), R.color.clip_overlay_color));

            if (segments != null) {
                for (SeekSegment segment : segments) {
                    int start = segment.start;
                    int end = segment.end;
                    overlayRect.set(start, offset / 2, end, height - offset / 2);
                    canvas.drawRect(overlayRect, paint);
                }
            }
            // Drawn last so the stock progress and thumb sit above the bands and overlays.
            super.onDraw(canvas);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth reports the last layout's width, not this measure pass; onSizeChanged later
        // stores the new width.
        measuredWidth = getWidth();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        updatesPaused = false;
        DZDazzleApplication.getAppContext().getResources().getDisplayMetrics();
        measuredWidth = width;
    }
}
