/*
 * Draws the movie's filter ranges as coloured horizontal bars along a scrollable timeline, with a
 * thumbnail at the left end of each bar that is long enough to hold one. Filter start and end
 * times from every clip of the shared movie are turned into pixel offsets with scale /
 * durationSeconds, so setScaleAndDuration must run before any segments are built. Segments are
 * built in one of two modes: video or audio filters go into segments, and text filters go into
 * textSegments when text mode is on. onDraw shifts every bar by the shared timeline offset (getTX)
 * and clips it to the lower half of the screen-wide bounds set in onSizeChanged. Thumbnails load
 * through a ThumbnailManager, which calls onThumbnailReceived to trigger a redraw.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.obnevex.multimedia.core.Filter2;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.gallery.ThumbnailListener;
import com.fennezo.editor.videostar.gallery.ThumbnailManager;

import java.util.ArrayList;

public class DZFilterOverlayView extends View implements ThumbnailListener {
    private static final String TAG = DZFilterOverlayView.class.getSimpleName();
    /**
     * Static, so every instance shares one Paint and each new instance's init replaces it; onDraw
     * sets its colour before each stroke.
     */
    private static Paint strokePaint;
    private final Rect scratchRect = new Rect(0, 0, 0, 0);
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Path path = new Path();
    private final RectF scratchRectF = new RectF();
    private boolean showVideo = true;
    private boolean textMode = false;
    /**
     * Source rectangle for mapping the current thumbnail bitmap onto its icon box in onDraw; its
     * size is reset from the bitmap on each use.
     */
    private RectF thumbnailBounds;
    /**
     * Holds the last thumbnail fetched in onDraw, overwritten per segment; only this last one is
     * recycled on detach.
     */
    private Bitmap thumbnail;
    private ThumbnailManager thumbnailLoader;
    private Matrix matrix;
    /**
     * Full timeline length in pixels; it is both the numerator of the time-to-pixel mapping and
     * the scroll range used by moveTimelineBy.
     */
    private int scale;
    /**
     * Movie length in whole seconds, because setScaleAndDuration divides a long by 1000 and
     * truncates.
     */
    private long durationSeconds;
    private float halfWidth;
    private float halfHeight;
    private float timelineHeight;
    /**
     * Horizontal scroll offset of the timeline, read and written only under lock through getTX and
     * setTX.
     */
    private float timelineOffset;
    private final Object lock = new Object();
    private float iconSize;
    Movie movie;
    private ArrayList<OverlaySegment> segments;
    private ArrayList<OverlaySegment> textSegments;
    private Rect clipBounds;
    private int selectionColor;

    public DZFilterOverlayView(Context context) {
        super(context);
        init(context);
        thumbnailBounds = new RectF(0, 0, 0, 0);
    }

    public DZFilterOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        thumbnailBounds = new RectF(0, 0, 0, 0);
    }

    public DZFilterOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        thumbnailBounds = new RectF(0, 0, 0, 0);
    }

    private void addSegmentsForDuration(long totalDuration, ArrayList<Filter2> list) {
        try {
            for (Filter2 segment : list) {
                // Start pixel is scale times the start divided by 1000, over durationSeconds; for
                // example scale 1000, a start of 15000 and durationSeconds 60 give 1000 * 15 / 60
                // = 250.
                int start = (int) Math.floor((float) (scale * (segment.getStart() / 1000)) / durationSeconds);

                int end;
                // An open-ended segment reaches up to the given total duration.
                if (segment.getEnd() == -1 && segment.isOpenEnded())
                    end = (int) Math.floor((float) (scale * totalDuration) / durationSeconds);
                else
                    end = (int) Math.floor(((float) (scale * (segment.getEnd() / 1000))) / durationSeconds);

                segments.add(new OverlaySegment(start, end, segment.getThumbnailPath(), segment.getColor()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by every constructor: loads the shared movie, creates the thumbnail loader with this
     * view as listener, and sets the stroke width to the timeline height so each bar fills that
     * band.
     */
    private void init(Context context) {
        movie = DZDazzleApplication.getMovie();
        thumbnailLoader = new ThumbnailManager(this);
        strokePaint = new Paint();
        Resources res = context.getResources();
        timelineHeight = res.getDimension(R.dimen.player_timeline_size);
        iconSize = res.getDimension(R.dimen.player_timeline_icon_size);
        strokePaint.setStrokeWidth(timelineHeight);

            strokePaint.setStyle(Paint.Style.STROKE);
            segments = new ArrayList<OverlaySegment>();
            textSegments = new ArrayList<>();

            selectionColor = AppUtils.resolveColor(getContext(), R.color.text_selection_color);
    }

    /**
     * Same mapping as addSegmentsForDuration but with no open-ended case, so every end comes from
     * getEnd().
     */
    private void addSegments(ArrayList<Filter2> filters) {
        try {
            for (Filter2 segment : filters) {
                int start = (int) Math.floor((float) (scale * (segment.getStart() / 1000)) / durationSeconds);
                int end = (int) Math.floor(((float) (scale * (segment.getEnd() / 1000))) / durationSeconds);

                segments.add(new OverlaySegment(start, end, segment.getThumbnailPath(), segment.getColor()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds only when refreshView is set and text mode is off. Video mode reads video filters;
     * otherwise it reads audio filters.
     */
    private void refreshSegments(boolean refreshView) {
    	long StartTime = System.currentTimeMillis();

        if (!textMode && refreshView) {
            if(segments != null) {
                segments.clear();
            }
            if(showVideo) {
                for (int i = 0; i < movie.getClipCount(); i++) {
                    addSegments(DZDazzleApplication.getMovie().getClip(i).getVideoFilters().filters);
                }
            }
            else {
                for (int i = 0; i < movie.getClipCount(); i++) {
                    addSegments(DZDazzleApplication.getMovie().getClip(i).getAudioFilters().filters);
                }
            }
            this.invalidate();
        }
    }

    /**
     * Clears and rebuilds segments with open-ended filters extended to totalDuration; currPos and
     * eventId are not read. Unlike refreshSegments it does not invalidate.
     */
    private void rebuildSegments(long totalDuration, long currPos, int eventId) {
        if(segments != null) {
            segments.clear();
        }
        Movie movie = DZDazzleApplication.getMovie();
        if(showVideo) {
            prepareLayout();
            for(int i = 0; i< movie.getClipCount(); i++) {
                addSegmentsForDuration(totalDuration, DZDazzleApplication.getMovie().getClip(i).getVideoFilters().filters);
            }
        }
        else {
            for(int i = 0; i< movie.getClipCount(); i++) {
                addSegmentsForDuration(totalDuration, DZDazzleApplication.getMovie().getClip(i).getAudioFilters().filters);
            }
        }
    }

    private void prepareLayout() {
    }

    /**
     * Writes the offset under lock so getTX never sees a half-updated value when called from
     * another thread.
     */
    private void setTX(float offset) {
        synchronized (lock) {
            timelineOffset = offset;
        }
    }

    /**
     * An offset of halfWidth puts pixel 0 of the timeline at the horizontal centre of the screen.
     */
    public void scrollToStart() {
        setTX(halfWidth);
    }

    /* Note: xOffset is in pixels. */
    public void moveTimelineBy(int xOffset) {
        // Keeps the offset between halfWidth - scale and halfWidth; with halfWidth 540 and scale
        // 2000, a move from 500 by +100 stops at 540, and one from -1400 by -100 stops at -1460.
        if (getTX() + xOffset >= halfWidth)
            setTX(halfWidth);
        else if (getTX() + xOffset <= halfWidth - scale)
            setTX(halfWidth - scale);
        else
            setTX(getTX() + xOffset);
    }

    /**
     * Must run before segments are built, because it sets scale and durationSeconds used in every
     * mapping. The layout-params cast requires this view's parent to be a FrameLayout.
     */
    public void setScaleAndDuration(int scale, long duration) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        Resources presources = DZDazzleApplication.getAppContext().getResources();
        DisplayMetrics dm = presources.getDisplayMetrics();
        this.scale = scale;
        // Integer halving, so an odd screen width such as 1081 gives halfWidth 540 and a view
        // width of 1080.
        halfWidth = (dm.widthPixels / 2);
        int width = (int) (halfWidth * 2);
        setTX(halfWidth);
        params.width = width;
        durationSeconds = duration / 1000;
        invalidate();
    }

    /**
     * Ignored in text mode; text segments are rebuilt through loadTextSegmentsForDuration instead.
     */
    public void refresh(long current, long duration, int eventID) {
        if(!textMode) {
            rebuildSegments(duration, current, eventID);
        }
    }

    /**
     * Store the mode first, since refreshSegments reads showVideo to choose between video and
     * audio filters.
     */
    public void setVideoMode(boolean refreshView, boolean videoMode) {
        showVideo = videoMode;
        refreshSegments(refreshView);
    }

    /**
     * Only acts in text mode. It reads text filters and has no open-ended handling.
     */
    public void loadTextSegments() {
        if(textMode) {
            if (textSegments != null)
                textSegments.clear();

            for (int index = 0; index < movie.getClipCount(); index++) {
                ArrayList<Filter2> filters = DZDazzleApplication.getMovie().getClip(index).getTextFilters().filters;
                try {
                    for (Filter2 segment : filters) {
                        int start = (int) Math.floor((float) (scale * (segment.getStart() / 1000)) / durationSeconds);
                        int end = (int) Math.floor(((float) (scale * (segment.getEnd() / 1000))) / durationSeconds);
                        textSegments.add(new OverlaySegment(start, end, segment.getThumbnailPath(), "#7F1de9b6"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            invalidate();
        }
    }

    /**
     * Text-mode counterpart of rebuildSegments, extending open-ended text filters to
     * totalDuration; currPos and eventId are not read.
     */
    public void loadTextSegmentsForDuration(long totalDuration, long currPos, int eventId) {
        if(textMode) {
            if (textSegments != null)
                textSegments.clear();

            Movie movie = DZDazzleApplication.getMovie();
            for (int index = 0; index < movie.getClipCount(); index++) {
                ArrayList<Filter2> filters = movie.getClip(index).getTextFilters().filters;
                try {
                    for (Filter2 segment : filters) {
                        int start = (int) Math.floor((float) (scale * (segment.getStart() / 1000)) / durationSeconds);
                        int end;
                        if (segment.getEnd() == -1 && segment.isOpenEnded())
                            end = (int) Math.floor((float) (scale * totalDuration) / durationSeconds);
                        else
                            end = (int) Math.floor(((float) (scale * (segment.getEnd() / 1000))) / durationSeconds);

                        textSegments.add(new OverlaySegment(start, end, segment.getThumbnailPath(), "#"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                invalidate();
            }
        }

    }

    /**
     * Empties both lists regardless of mode, so nothing is drawn until a load or refresh rebuilds
     * them.
     */
    public void clearOverlay() {
        segments.clear();
        textSegments.clear();
        invalidate();
    }

    public float getTX() {
        synchronized (lock) {
            return timelineOffset;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(thumbnail != null)
            thumbnail.recycle();
        // The loader is cleared here as well, so it holds nothing once the view leaves the window.
        thumbnailLoader.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
    	if(!textMode) {
	        if (showVideo)
	            strokePaint.setColor(Color.parseColor("#7fff0048"));
	        else
	            strokePaint.setColor(Color.parseColor("#7ffcc400"));
	
	        for (OverlaySegment segment : segments) {
	            int start = segment.start;
	            int end = segment.end;
	            String color = segment.color;
	            if (color == null)
	                color = EffectCatalog.getAlphaColor(0);
	            strokePaint.setColor(Color.parseColor(color));
	
	            // The rectangle covers the bar's span in the lower half of the view; intersect
	            // returns false for bars wholly off screen, and on success shrinks scratchRect to
	            // the visible part.
	            scratchRect.set((int) Math.floor(start + getTX()), (int) halfHeight, (int) Math.floor(end + getTX()), (int) (halfHeight * 2));
	            if (scratchRect.intersect(clipBounds)) {
	
	                // When the offset is negative and the bar starts left of the screen, start
	                // becomes -offset, so the stroke begins at x 0; with offset -500 and start
	                // 300, start becomes 500.
	                if (start + getTX() < 0) {
	                    start = (int) Math.floor(Math.abs(getTX()));
	                }
	                // Likewise the end is pulled in to the screen width: with offset -500 and
	                // halfWidth 540, end becomes 500 + 1080, which draws at x 1080.
	                if (end + getTX() > scratchRect.right) {
	                    end =  (int)Math.floor(Math.abs(getTX()) + halfWidth * 2);
	                }
	
	                path.reset();
	                path.moveTo(start + getTX(), halfHeight);
	                path.lineTo(end + getTX(), halfHeight);

	                canvas.drawPath(path, strokePaint);
	
	                pathMeasure.setPath(path, false);
	
	                // When no bitmap is ready nothing is drawn; onThumbnailReceived invalidates,
	                // so the next draw asks again.
	                thumbnail = thumbnailLoader.getRecommendedThumbnail(segment.thumbPath);
	                if (thumbnail != null) {
	                	// The icon is drawn only when the visible stroke plus 30 pixels is longer
	                	// than iconSize.
	                	if ((pathMeasure.getLength() + 30) > iconSize) {
		                    thumbnailBounds.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
		                    // The icon box starts at the bar's visible left edge and is iconSize
		                    // wide and timelineHeight tall; CENTER scaling keeps the bitmap's
		                    // aspect ratio inside it.
		                    scratchRectF.set(start + getTX(), 0, start + iconSize + getTX(), timelineHeight + 0);
		                    matrix.setRectToRect(thumbnailBounds, scratchRectF, Matrix.ScaleToFit.CENTER);
		
		                    canvas.drawBitmap(thumbnail, matrix, null);
	                	}
	                }
	            }
	        }
       }
       else {
           // Text bars all use the selection colour; the per-segment colour strings are not read
           // in this branch.
           if(textSegments.size() > 0) {
               strokePaint.setColor(selectionColor);
           }
            for (OverlaySegment segment : textSegments) {
                int start = segment.start;
                int end = segment.end;
                scratchRect.set((int) Math.floor(start + getTX()), (int) halfHeight, (int) Math.floor(end + getTX()), (int) (halfHeight * 2));
                if (scratchRect.intersect(clipBounds)) {

                    if (start + getTX() < 0) {
                        start = (int) Math.floor(Math.abs(getTX()));
                    }
                    if (end + getTX() > scratchRect.right) {
                        end = (int) Math.floor(Math.abs(getTX()) + halfWidth * 2);
                    }

                    path.reset();
                    path.moveTo(start + getTX(), halfHeight);
                    path.lineTo(end + getTX(), halfHeight);

                    canvas.drawPath(path, strokePaint);
                    pathMeasure.setPath(path, false);
                }

            }
        }
        canvas.translate(getTX(), 0);
    }


    /**
     * matrix and clipBounds are created here, so onDraw depends on a size change having happened
     * first. The clip covers the lower half of the view across the full screen width.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Resources presources = DZDazzleApplication.getAppContext().getResources();
        DisplayMetrics dm = presources.getDisplayMetrics();
        halfWidth = (dm.widthPixels / 2);
        halfHeight = (h / 2);
        // Resets scrolling so timeline pixel 0 sits at the screen centre after every size change.
        setTX(halfWidth);

        matrix = new Matrix();
        clipBounds = new Rect(0, h / 2, dm.widthPixels, h);
    }

    @Override
    public void onThumbnailReceived(Bitmap thumb, String forPath) {
        invalidate();
    }

    /**
     * Only stores the flag; callers must call a text load afterwards, since both text loads do
     * nothing unless the flag is already set.
     */
    public void setTextMode(boolean mode) {
        textMode = mode;
    }
}
