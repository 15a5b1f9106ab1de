package com.fennezo.editor.videostar.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.fragments.DZClipFragment;
import com.fennezo.editor.videostar.fragments.PlayerCallbackHost;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.CutSegment;
import com.obnevex.multimedia.core.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The clip editor's timeline (ClipTimelineAdapter in DZClipFragment): its cut, move, swipe and
 * delete reach the player callback, which changes the movie.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTimelineAdapterTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /**
     * Runs the next frames of the screen. The list has a fixed size, so it applies its adapter's
     * changes (rebinding the rows they touch) in the frame after them, as on the device.
     */
    private static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cutMoveSwipeAndDeleteReachThePlayerCallbackAndChangeTheMovie() {
        Movie movie = new Movie();
        movie.addClip(new Clip("/sdcard/DCIM/first.mp4", 4_000_000L), 0);
        movie.addClip(new Clip("/sdcard/DCIM/second.mp4", 6_000_000L), 1);
        DZDazzleApplication.setMovie(movie);
        PlayerCallbackHost host = Robolectric.buildActivity(PlayerCallbackHost.class).setup().visible().get();
        DZClipFragment fragment = new DZClipFragment();
        fragment.setPlayerCallback(host);
        host.getSupportFragmentManager().beginTransaction().add(R.id.secondary_fragment_overlay, fragment).commitNow();
        fragment.onPermissionsGranted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView list = (RecyclerView) host.findViewById(R.id.clip_video_list);
        ClipTimelineAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ClipTimelineAdapter.class);
        ClipViewHolder first = (ClipViewHolder) list.findViewHolderForAdapterPosition(0);

        // Cut: a tap on the header opens a cut where it stands (the clip's start); after the
        // header is dragged to the middle of the track, a second tap ends the cut there.
        tap(first.cutHeader);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.cutHeader.getLayoutParams();
        params.leftMargin = (int) (first.trackWidth / 2) - adapter.getTrackMargin();
        first.cutHeader.setLayoutParams(params);
        tap(first.cutHeader);
        assertTrue(host.called("addCutSegment"));
        assertTrue(host.called("endOpenCutSegment"));
        assertEquals(1, movie.getClip(0).getSegmentList().size());
        CutSegment cut = movie.getClip(0).getSegmentList().get(0);
        assertFalse(cut.isOpen());
        assertEquals(0, cut.getStartTime());
        assertEquals(2_000_000L, cut.getEndTime(), 10_000);

        // Move: dropping the first row below the second reorders the clips.
        adapter.onMoveItem(0, 1);
        assertTrue(host.calls.contains("repositionClip(0, 1)"));
        assertEquals("/sdcard/DCIM/second.mp4", movie.getClip(0).getPath());

        // Swipe: a row slid open hides the play button; its delete button removes that clip.
        nextFrame();
        ClipViewHolder second = (ClipViewHolder) list.findViewHolderForAdapterPosition(1);
        adapter.onSwipeItem(second, 1, 2).performAction();
        assertTrue(host.calls.contains("showClipPPButton(false)"));
        nextFrame();
        second = (ClipViewHolder) list.findViewHolderForAdapterPosition(1);
        second.deleteRightButton.performClick();
        assertTrue(host.calls.contains("deleteClip(1)"));
        assertEquals(1, movie.getClipCount());
        assertEquals("/sdcard/DCIM/second.mp4", movie.getClip(0).getPath());
    }
}
