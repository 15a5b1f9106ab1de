package com.fennezo.editor.videostar.thumbnails;

import android.graphics.Bitmap;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.gallery.Segment;
import com.fennezo.editor.videostar.gallery.TimelineController;
import com.fennezo.editor.videostar.videocreation.FrameCallback;
import com.fennezo.editor.videostar.videocreation.ThumbnailGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the thumbnails of a timeline on a worker thread and keeps them by time. Frames the callback
 * reports visible go first, the rest follow in timeline order. Each thumbnail is reported with its
 * time as the key and, in mode 0, the frame's row (clip) or, in mode 1, its index in the list.
 */
public class ThumbnailCache implements Runnable {
    private final FrameCallback callback;
    private final int mode;
    private final Map<Long, Bitmap> cache = new ConcurrentHashMap<>();
    private Movie movie;
    private ArrayList<TimelineFrame> frames;
    private TimelineController timeline;
    private volatile Thread worker;
    private volatile boolean running;

    public ThumbnailCache(FrameCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Clips are then looked up in the controller's timeline, which follows the user's reordering,
     * instead of in the movie.
     */
    public void setMediaInfo(TimelineController timeline) {
        this.timeline = timeline;
    }

    /**
     * Starts making the thumbnails of the frames, after stopping any earlier run.
     */
    public synchronized void start(Movie movie, ArrayList<TimelineFrame> frames) {
        clearPending();
        this.movie = movie;
        this.frames = new ArrayList<>(frames);
        running = true;
        worker = new Thread(this, "thumbs");
        worker.start();
    }

    /**
     * Stops the run; thumbnails already made stay in the cache.
     */
    public void clearPending() {
        running = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * The thumbnail made for the time in milliseconds, or null.
     */
    public Bitmap getThumbnail(long timestamp) {
        return cache.get(timestamp);
    }

    private Clip clipAt(long timeUs) {
        if (timeline != null) {
            Segment segment = timeline.getSegmentAtTime(timeUs);
            if (segment != null) {
                return segment.getClip();
            }
        }
        return movie.getClipAt(timeUs);
    }

    /**
     * The index of the next frame to make: the first visible one without a thumbnail, else the
     * first without one; -1 when all are made.
     */
    private int nextFrame(boolean[] done) {
        int first = -1;
        for (int i = 0; i < frames.size(); i++) {
            if (!done[i]) {
                if (callback.checkForFrameVisibility(frames.get(i).getTimestamp())) {
                    return i;
                }
                if (first < 0) {
                    first = i;
                }
            }
        }
        return first;
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        String outputDir = DZDazzleApplication.getAppContext().getCacheDir().getPath();
        HashMap<String, ThumbnailGenerator> generators = new HashMap<>();
        boolean[] done;
        synchronized (this) {
            done = new boolean[frames.size()];
        }
        while (true) {
            int index;
            TimelineFrame frame;
            synchronized (this) {
                if (!running || worker != self || (index = nextFrame(done)) < 0) {
                    break;
                }
                done[index] = true;
                frame = frames.get(index);
            }
            long timestamp = frame.getTimestamp();
            try {
                Clip clip = clipAt(timestamp * 1000);
                ThumbnailGenerator generator = generators.get(clip.getPath());
                if (generator == null) {
                    generator = new ThumbnailGenerator(outputDir);
                    generator.prepare(clip.getPath(), callback);
                    generators.put(clip.getPath(), generator);
                }
                Bitmap thumbnail = generator.extractFrame(timestamp * 1000 - clip.getStartTime());
                if (thumbnail != null && running && worker == self) {
                    cache.put(timestamp, thumbnail);
                    callback.onFrameReceived(thumbnail, String.valueOf(timestamp), mode == 0 ? frame.position : index);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        for (ThumbnailGenerator generator : generators.values()) {
            generator.release();
        }
    }
}
