package com.fennezo.editor.videostar.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.fennezo.editor.videostar.MainLooper;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.ThreadsEnded;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.activity.DZEditActivity;
import com.fennezo.editor.videostar.activity.EditorUnderTest;
import com.fennezo.editor.videostar.fragments.DZClipFragment;
import com.fennezo.editor.videostar.fragments.DZPlayerFragment;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.obnevex.multimedia.core.Movie;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The editor's clip mode (ClipTimelineAdapter in DZClipFragment): its move, swipe and delete
 * change the editor's movie, and done returns to the player, whose decoding still runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTimelineAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule(order = 1)
    public final ThreadsEnded threads = new ThreadsEnded();

    private ActivityController<DZEditActivity> controller;

    @After
    public void closeEditor() throws Exception {
        EditorUnderTest.close(controller);
    }

    /**
     * Runs the next frames of the screen. The list has a fixed size, so it applies its adapter's
     * changes (rebinding the rows they touch) in the frame after them, as on the device.
     */
    private static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits while the player reloads the changed movie, as the user waits for the picture: until it
     * is paused again, and a moment more for its seek to the new start.
     */
    private void reloaded() throws Exception {
        MainLooper.waitUntil("the player reloading", 50, controller.get()::isPaused);
        long settled = System.currentTimeMillis() + 500;
        MainLooper.waitUntil("the player settling", 50, () -> System.currentTimeMillis() > settled);
    }

    @Test
    public void moveAndThreeDeletesChangeTheMovieAndDoneReturnsToThePlayer() throws Exception {
        controller = EditorUnderTest.open(folder, 1000, 1000, 1000, 2000);
        DZEditActivity editor = controller.get();
        Movie movie = DZDazzleApplication.getMovie();
        String first = movie.getClip(0).getPath();
        editor.findViewById(R.id.clip_fab).performClick();
        MainLooper.waitUntil("the clip mode", 50, () -> EditorUnderTest.mode(editor, DZClipFragment.class) != null);
        EditorUnderTest.idle(500);
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.clip_video_list);
        ClipTimelineAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ClipTimelineAdapter.class);
        // Move: dropping the first row at the end reorders the clips; the player reloads at the
        // moved clip, 4 s in.
        adapter.onMoveItem(0, 3);
        assertEquals(first, movie.getClip(3).getPath());
        reloaded();

        // Delete, three times: the delete button of a row slid open removes that clip, and the
        // player reloads the shorter movie; the first reload starts where the player stood, at 4 s,
        // past the end of the 3 s left.
        for (int clips = 3; clips >= 1; clips--) {
            final int left = clips;
            nextFrame();
            ClipViewHolder row = (ClipViewHolder) list.findViewHolderForAdapterPosition(left - 1);
            adapter.onSwipeItem(row, left - 1, 2).performAction();
            nextFrame();
            ((ClipViewHolder) list.findViewHolderForAdapterPosition(left - 1)).deleteRightButton.performClick();
            MainLooper.waitUntil("the delete", 50, () -> movie.getClipCount() == left);
            reloaded();
        }
        assertEquals(first, movie.getClip(0).getPath());

        editor.findViewById(R.id.done_clip).performClick();
        MainLooper.waitUntil("the player mode", 50, () -> EditorUnderTest.mode(editor, DZPlayerFragment.class) != null
                && EditorUnderTest.mode(editor, DZClipFragment.class) == null);
        EditorUnderTest.idle(500);
        // The player's decode threads still run.
        for (String name : new String[]{"vDec", "aExtr"}) {
            assertTrue(name, Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals(name)));
        }
    }
}
