/*
 * Draws a clip's cut segments as translucent red bars across a given pixel width. Each segment's
 * clip-relative start and end times are scaled by width / clip.duration into pixels. The bars are
 * then shifted by an offset taken from the view's x position at the last size change, and clipped
 * to the lower half of a screen-wide rectangle. updateSegments and setSegmentsScaled both replace
 * the whole list and then redraw.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.customSeekBar.SeekSegment;

import java.util.ArrayList;

public class DZRecyclerOverlay extends View {
    /**
     * Static, so all instances share one Paint, and each instance's init replaces it with a new
     * one of the overlay stroke width.
     */
    private static Paint strokePaint;
    private final Rect scratchRect = new Rect(0, 0, 0, 0);
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path path = new Path();
    Movie movie;
    private float viewX;
    /**
     * Horizontal shift applied to every bar; set to getX() in onSizeChanged and not changed
     * elsewhere in this class.
     */
    private float offsetX;
    private float halfHeight;
    private float timelineHeight;
    private ArrayList<SeekSegment> segments;
    private Rect clipBounds;
    private boolean enabled = true;

    public DZRecyclerOverlay(Context context) {
        super(context);
        init(context);
    }

    public DZRecyclerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DZRecyclerOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        movie = DZDazzleApplication.getMovie();
        strokePaint = new Paint();
        Resources res = context.getResources();
        timelineHeight = res.getDimension(R.dimen.clip_timeline_overlay_size);
        strokePaint.setStrokeWidth(timelineHeight);

           strokePaint.setStyle(Paint.Style.STROKE);

            segments = new ArrayList<SeekSegment>();

    }

    /**
     * With clip.duration 10000 and rectWidth 500, a segment from 2000 to 6000 becomes pixels 100
     * to 300.
     */
    private void loadSegmentsForDuration(Clip clip, int rectWidth,long duration) {

        ArrayList<CutSegment> segmentList = clip.getSegmentList();
        if (segments != null)
            segments.clear();

        try {
            for (CutSegment segment : segmentList) {
                int start = (int) Math.floor(((float) (segment.getClipStartTime() * rectWidth)) / clip.duration);
                int end = (int) Math.floor(((float) (segment.getClipEndTime() * rectWidth)) / clip.duration);

                // An open-ended segment reaches up to the given duration.
                if (segment.getClipEndTime() == -1 && segment.isOpen()) {
                    // An open segment has end time -1, so its end is taken from the supplied
                    // duration instead: duration 8000 in the example above gives pixel 400.
                    end = (int) Math.floor((float) (rectWidth * duration) / clip.duration);
                } else {
                    end = (int) Math.floor(((float) (rectWidth * segment.getClipEndTime())) / clip.duration);
                }

                segments.add(new SeekSegment(start, end));
            }
        } catch (Exception ex) {
            // A failure partway through keeps the segments added so far; invalidate still runs
            // afterwards.
            ex.printStackTrace();
        }
        this.invalidate();
    }

    public void updateSegments(int newWidth, Clip clip,long duration) {
        loadSegmentsForDuration(clip, newWidth,duration);
    }

    /**
     * Here scaleFactor plays the part of the pixel width: time * scaleFactor / clip.duration, with
     * no open-segment case.
     */
    public void setSegmentsScaled(Clip clip, float scaleFactor) {
        ArrayList<CutSegment> segmentList = clip.getSegmentList();
        if (segments != null)
            segments.clear();

        try {
            for (CutSegment segment : segmentList) {

                int start = (int) Math.floor(segment.getClipStartTime() * scaleFactor / clip.duration);
                int end = (int) Math.floor(segment.getClipEndTime() * scaleFactor / clip.duration);
                segments.add(new SeekSegment(start, end));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        strokePaint.setColor(Color.parseColor("#66ff0000"));
        // Bars are drawn at halfHeight, and clipBounds restricts them to the lower half of a
        // screen-wide rectangle, so bars outside it are skipped.
        for (SeekSegment segment : segments) {
            int start = segment.start;
            int end = segment.end;
            scratchRect.set((int) Math.floor(start + offsetX), (int) halfHeight, (int) Math.floor(end + offsetX), (int) (halfHeight * 2));
            if (scratchRect.intersect(clipBounds)) {

                // Same edge clamping as DZFilterOverlayView, with the clipped right edge as the
                // visible end.
                if (start + offsetX < 0) {
                    start = (int) Math.floor(Math.abs(offsetX));
                }
                if (end + offsetX > scratchRect.right) {
                    end = (int) Math.floor(scratchRect.right - offsetX);
                }

                path.reset();

                path.moveTo(start + offsetX, halfHeight);
                path.lineTo(end + offsetX, halfHeight);


                canvas.drawPath(path, strokePaint);

                pathMeasure.setPath(path, false);

            }
        }
        canvas.translate(offsetX, 0);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Resources presources = DZDazzleApplication.getAppContext().getResources();
        DisplayMetrics dm = presources.getDisplayMetrics();
        viewX = this.getX();
        halfHeight = (h / 2);
        offsetX = viewX;

        // onDraw reads clipBounds, so it depends on this method having run at least once.
        clipBounds = new Rect(0, h / 2, dm.widthPixels, h);
    }
}
