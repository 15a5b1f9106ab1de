/*
 * Shows a horizontally scrolling strip of video thumbnails with a scrubber and a filter overlay
 * for the movie held by DZDazzleApplication. onCreateView builds a list of frame timestamps, and
 * setupTimeline hands that list to a ThumbnailCache created with this fragment as its callback and
 * to a ThumbnailAdapter shown by the HorizontalList. Frames come back through onFrameReceived and
 * are rebound on the main thread through one shared ThumbnailUpdater, while playback positions
 * move the scrubber through a ScrubberUpdater. Scroll, seek and pause events from the list are
 * passed on to the host activity, which must implement TimelineListener.
 */
package com.fennezo.editor.videostar.thumbnails;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnevex.multimedia.core.Movie;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.DZFilterOverlayView;
import com.fennezo.editor.videostar.customui.HorizontalList;
import com.fennezo.editor.videostar.customui.TimelineListener;
import com.fennezo.editor.videostar.effects.PermissionUtils;
import com.fennezo.editor.videostar.videocreation.FrameCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class TimelineFragment extends Fragment implements View.OnClickListener, TimelineListener, FrameCallback {
    /**
     * Replaced on each setupTimeline and set to null by stopFrameGeneration, so callers check it
     * for null.
     */
    ThumbnailAdapter adapter;
    private HorizontalList timeline;
    private ImageView scrubber;
    private ThumbnailCache generator;
    private DZFilterOverlayView overlay;
    private ArrayList<TimelineFrame> frames;
    private boolean filterMode = true;
    private ScrubberUpdater scrubberUpdater;
    private ThumbnailUpdater thumbnailUpdater;
    private TimelineListener listener;
    private boolean paused;
    /**
     * Bound to the main looper, so scrubber and thumbnail updates run on the UI thread whatever
     * thread reports positions or frames.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts transparent so the first setOverlayColor(Color.WHITE) in onCreateView differs and
     * applies the filter.
     */
    private int overlayColor = Color.TRANSPARENT;
    /**
     * Index of the last entry in frames, set by buildFrameList; onFrameReceived scans up to and
     * including it.
     */
    private int frameCount;


    public TimelineFragment() {
        // Required empty public constructor
    }

    /**
     * find views and initialize UI
     *
     * @param root
     */
    private void bindViews(View root) {
        // Both views must be found before setupTimeline, which uses timeline and overlay; it runs
        // here only when both storage permissions are granted, otherwise the list has no adapter
        // until reloadTimeline or refreshTimeline.
        timeline = (HorizontalList) root.findViewById(R.id.custom_list);
        overlay = (DZFilterOverlayView) root.findViewById(R.id.overlay);
        // *******************************Check for permission before initializing timeline
        if (PermissionUtils.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            setupTimeline();
    }

    // build the frame list from the movie.

    private void buildFrameList(long duration) {
        // One frame is added per full 1000 of duration, stamped 500 before each mark, plus a last
        // frame 500 before the end: a duration of 3500 gives 500, 1500, 2500 and 3000.
        frames.clear();
        for (long i = 1000; i < duration; i += 1000) {
            final TimelineFrame tli = new TimelineFrame();
            tli.setTimestamp(i - 500);
            frames.add(tli);
        }
        final TimelineFrame tli = new TimelineFrame();
        tli.setTimestamp(duration - 500);
        frames.add(tli);
        // The index of the last frame: in the example above frames.size() is 4 and frameCount is
        // 3. A duration of 1000 or less yields one frame and frameCount 0.
        frameCount = frames.size() - 1;

    }


    /**
     * Attempts to resume the playback
     */
    public void resumePlayback() {
        paused = false;
    }


    public void applyFilterType(int index) {
        // Playback is marked paused before showOverlay, which passes that flag to the overlay;
        // index 0 turns filter mode on and any other index turns it off.
        paused = true;
        if (index == 0) filterMode = true;
        else filterMode = false;
        showOverlay();

    }

    /**
     * updates the timeline scrubber
     *
     * @param currentPosition
     */

    public void onPlaybackPosition(long currentPosition) {
        // Posts only when an updater exists, that is after a timestamp list was built with
        // permissions, and when the position moved by more than 20.
        if (scrubberUpdater != null && scrubberUpdater.hasPositionChanged(currentPosition))
            handler.post(scrubberUpdater);
    }

    public void applyFilterSettings(HashMap<String, Object> result) {
        // The map must hold an Integer under FILTER_TYPE, or unboxing throws. Type 0 sets
        // filterMode false and any other type true; the overlay sees the new mode at the next
        // showOverlay or setupTimeline.
        int type = (Integer) result.get("FILTER_TYPE");
        filterMode = type != 0;
    }

    public void setTextMode(boolean b) {
        overlay.setTextMode(b);
    }

    public void scrollToPosition(boolean animate, long position) {
        timeline.scrollTo(animate, position);
    }

    /**
     * Stop the timeline from auto scrolling
     */
    public void stopTimeline() {
        timeline.stopAutoScroll();
    }

    /**
     * sets the timeline scrubber color
     *
     * @param color the scrubber color to be set
     */
    public void setOverlayColor(int color) {
        // Only a changed color is applied, and the drawable is set back after the MULTIPLY filter;
        // with white the image's colors stay as they are.
        if (overlayColor != color) {
            overlayColor = color;
            Drawable d = scrubber.getDrawable();
            scrubber.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            scrubber.setImageDrawable(d);
        }
    }


    /**
     * Initializes and starts generating the timeline thumbnails
     */

    public void setupTimeline() {
        // Needs generator, timeline, overlay and a filled frames list, so it runs after
        // onCreateView has created the generator and buildFrameList has filled frames.
        timeline.setmVideoLength((DZDazzleApplication.getMovie().getDuration()) / 1000);
        timeline.setScrollListener(this);
        Movie movie = DZDazzleApplication.getMovie();
        // The same frames list goes to the generator and the adapter, and onFrameReceived later
        // matches incoming keys against its timestamps.
        generator.start(movie, frames);
        adapter = new ThumbnailAdapter(getActivity(), frames, generator);
        timeline.setAdapter(adapter);
        timeline.setOverlay(overlay);
        thumbnailUpdater = new ThumbnailUpdater(adapter);
        // The duration is divided by 1000 in integer arithmetic before scaling: a 60-pixel
        // dimension and a duration of 30500 give 60 * 30 / 1000 = 1.8, floored to 1.
        float sf = getActivity().getResources().getDimension(R.dimen.player_timeline_size) * (DZDazzleApplication.getMovie().getDuration() / 1000) / 1000f;
        int scaleFactor = (int) Math.floor(sf);
        overlay.setScaleAndDuration(scaleFactor, DZDazzleApplication.getMovie().getDuration());
        overlay.setVideoMode(true, filterMode);

    }

    @Override
    public boolean checkForFrameVisibility(long key) {
        if (timeline != null) {
            int childCount = timeline.getChildCount();
            int firstVisibleItemPosition = timeline.getFirstVisiblePosition();
            // Only visible positions are checked, and the frames.size() bound stops the scan once
            // stopFrameGeneration has emptied the list; k is unboxed, so == compares values.
            for (int i = firstVisibleItemPosition; i < firstVisibleItemPosition + childCount && i < frames.size(); i++) {
                final Long k = frames.get(i).getTimestamp();
                if (k == key) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFilterMode() {
        return filterMode;
    }

    @Override
    public void disableRecyclerView() {
        listener.disableRecyclerView();
    }

    /**
     * re-generates the whole timeline
     */

    public void reloadTimeline() {

        // Rebuilds the timestamps, reruns setupTimeline with a new adapter, and replaces the
        // scrubber updater, so its stored position starts again from 0.
        buildFrameList(DZDazzleApplication.getMovie().getDuration() / 1000);

        setupTimeline();
        scrubberUpdater = new ScrubberUpdater(timeline, frameCount, DZDazzleApplication.getMovie().getDuration() / 1000);

    }

    public void releaseViews() {
        // Afterwards frames is null and the views are dropped, so this instance can no longer
        // build or set up a timeline; onFrameReceived and checkForFrameVisibility return early
        // because timeline is null. scrubber must still be set when this runs.
        if (adapter != null)
            adapter.clearFrames();
        if (overlay != null)
            overlay.clearOverlay();
        scrubber.setImageResource(android.R.color.transparent);
        scrubber = null;
        timeline = null;
        listener = null;
        frames.clear();
        frames = null;
    }

    @Override
    public void releaseExtractor() {


    }

    /**
     * Stops the frame generation
     */

    public void stopFrameGeneration() {

        // Stop Timeline Scroller.
        if (adapter != null){
            adapter.clearFrames();
            adapter=null;
        }
        Log.e("DZFrameGenerator", "stop timeline ");
        // timeline and generator must still be set, so this is called only between onCreateView
        // and onDestroyView.
        timeline.stopScroller();
        // With no updater, onPlaybackPosition ignores positions until reloadTimeline or
        // refreshTimeline makes a new one.
        scrubberUpdater = null;
        generator.clearPending();
        generator.clearCache();
        // frames is emptied but kept, so onFrameReceived's size check skips every match.
        frames.clear();
    }

    public void refreshTimeline() {
        Log.e("DZTimelineController", "frame object size" + frames.size());
        // Same steps as reloadTimeline, after logging the size of the old list.
        buildFrameList(DZDazzleApplication.getMovie().getDuration() / 1000);
        setupTimeline();
        scrubberUpdater = new ScrubberUpdater(timeline, frameCount, DZDazzleApplication.getMovie().getDuration() / 1000);
    }

    /**
     *
     * Releases views and other ui references
     */
    public void destroyTimeline() {
        // Called from onDestroy, which comes after onDestroyView has already cleared and dropped
        // the generator.
        releaseViews();
        thumbnailUpdater = null;
        scrubberUpdater = null;
    }

    public void showOverlay() {

        // The overlay gets the current paused and filter flags each time it is shown.
        overlay.setVideoMode(paused, filterMode);
        overlay.setVisibility(View.VISIBLE);
    }

    public boolean isScrolling() {
        return timeline.isScrolling();
    }


    public void resumeScrolling() {
        timeline.resumeScrolling();
    }

    public void markPaused() {
        paused = true;
    }

    public void cancelThumbnailUpdates() {
        if (adapter != null) {
            adapter.clearFrames();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cast to TimelineListener, so an activity that does not implement it
        // makes this throw ClassCastException; every forwarded callback below goes to it.
        listener = (TimelineListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, so buildFrameList has a list to fill.
        frames = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("DZTimelineController", "onCreateView:");
        View view = inflater.inflate(R.layout.thumbnail_layout_fragment, container, false);
        boolean pm=PermissionUtils.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (pm) {
            // One frame per 1000 units of the scaled duration.
            buildFrameList(DZDazzleApplication.getMovie().getDuration() / 1000);
        }
        // Created before bindViews because setupTimeline, which bindViews may call, starts the
        // generator.
        generator = new ThumbnailCache(this, 1);
        bindViews(view);
        if (pm) {
            // Without permissions no updater is made, so onPlaybackPosition ignores positions.
            scrubberUpdater = new ScrubberUpdater(timeline, frameCount, DZDazzleApplication.getMovie().getDuration() / 1000);
        }
        // scrubber is found only after bindViews and must be set before setOverlayColor, which
        // reads its drawable.
        scrubber = (ImageView) view.findViewById(R.id.timeline_scrubber);
        setOverlayColor(Color.WHITE);

        return view;
    }

    @Override
    public void onDestroy() {
        destroyTimeline();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e("CRASH_BITMAP", " on destroy timelien ");
        if (generator != null) {
            generator.clearPending();
            generator.clearCache();
            generator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFrameGenerationError() {
        try {
            // getActivity is null once the fragment is detached; the NullPointerException is
            // caught and no toast is shown.
            getActivity().runOnUiThread(new FrameErrorToast(this));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameReceived(Bitmap bitmap, String key, int pos) {

        // Frames that arrive after releaseViews, or without a bitmap, are dropped; the bitmap is
        // not used further here, since the view is rebound through the adapter.
        if (timeline == null || bitmap == null) {
            return;
        }
        int childCount = timeline.getChildCount();
        int firstVisibleItemPosition = timeline.getFirstVisiblePosition();
        // frameCount is the last frame's index, so every frame of the list can match here. The key
        // must be a decimal number or Long.parseLong throws.
        for (int i = firstVisibleItemPosition; i < firstVisibleItemPosition + childCount && i <= frameCount; i++) {
            if (frames.size() > 0) {
                final Long k = frames.get(i).getTimestamp();
                if (k == Long.parseLong(key)) {
                    // The child at i minus the first visible position is the on-screen view for
                    // list position i.
                    View view = timeline.getChildAt(i - firstVisibleItemPosition);
                    if (thumbnailUpdater != null && handler != null) {
                        thumbnailUpdater.setItem(i, view);
                        // Posting moves getView onto the main thread; the timestamps are all
                        // distinct, so at most one position matches a key.
                        handler.post(thumbnailUpdater);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        timeline.pauseScrolling();
        super.onPause();
    }

    @Override
    public void onTimeLineScrolled(long currentpos, boolean isScrolledByUser) {
        listener.onTimeLineScrolled(currentpos, isScrolledByUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void pausePlayback() {
        listener.pausePlayback();
        // The activity is told first, then the fragment's own paused flag is set for the next
        // showOverlay.
        paused = true;
    }

    @Override
    public void seekToFrame(long timeInMs) {
        listener.seekToFrame(timeInMs);
    }



}
