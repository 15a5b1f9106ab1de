/*
 * Wires an InstantActionRecyclerView, an InstantActionSelectionView and a FilterAdapter together
 * on a bare activity, as the editor does. It then taps the mode button and checks the switch. The
 * adapter's filters start with FILTER_TYPE 1. After the tap and the two-second animation, the
 * selection view and the adapter both report mode 1, the filters carry FILTER_TYPE 0, and the
 * listener's last recorded mode is 1. Each visible item must also have scaled back to full size.
 */
package com.fennezo.editor.videostar.customui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.adapters.FilterModeListener;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The instant-effect bar (InstantActionSelectionView over InstantActionRecyclerView and
 * FilterAdapter, as the editor sets it up): a tap on the mode button switches from the video to
 * the audio effects and brings the items back.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantActionBarTest {

    /** The editor's side of the bar: records the modes the adapter reports. */
    static class ModeRecorder implements FilterModeListener {
        /**
         * Every mode the adapter reports, in order; the test reads only the last one.
         */
        final List<Integer> modes = new ArrayList<>();

        @Override public void updateOnModeChanged(int n) { modes.add(n); }
        /**
         * The other callbacks do nothing, and isDownloading and isActiveDownload always answer
         * false, so no item appears to be downloading.
         */
        @Override public void changeMode(int n) { }
        @Override public void onRemoveFilter(int n) { }
        @Override public void onSelectingFilter(HashMap<String, Object> selected) { }
        @Override public void onStartDownload(DownloadRequest request, int position) { }
        @Override public void cancelDownload(int position) { }
        @Override public boolean isDownloading(int position) { return false; }
        @Override public boolean isActiveDownload(int position) { return false; }
    }

    /**
     * Returns the FILTER_TYPE of the last non-null filter, or -1 if the list is empty or holds
     * only nulls. Null entries are skipped because the filter list may contain empty slots.
     */
    private static int filterType(FilterAdapter adapter) {
        int type = -1;
        for (HashMap<String, Object> filter : adapter.getFilters()) {
            if (filter != null) {
                type = (Integer) filter.get("FILTER_TYPE");
            }
        }
        return type;
    }

    @Test
    public void modeButtonSwitchesFromVideoToAudioEffectsAndBringsTheItemsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout root = new FrameLayout(activity);
        InstantActionRecyclerView list = new InstantActionRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        InstantActionSelectionView modes = new InstantActionSelectionView(activity);
        root.addView(list, new FrameLayout.LayoutParams(1080, 200));
        root.addView(modes, new FrameLayout.LayoutParams(1080, 200));
        activity.setContentView(root);

        FilterAdapter adapter = new FilterAdapter(activity, EffectCatalog.getAudioFilters(), true);
        ModeRecorder editor = new ModeRecorder();
        adapter.setListener(editor);
        // The list gets the adapter, the selection view is linked to the list both ways, and the
        // list reports instant actions back to the adapter.
        list.setIAAdapter(adapter);
        modes.setRecyclerView(list);
        modes.attachRecyclerView(list);
        list.setInstantActionListener(adapter);
        // One second of idling lets the first layout and any posted setup run before the starting
        // type is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, filterType(adapter));

        // The visible mode button is the first child; the items shrink away, the mode switches
        // and the new items grow back in.
        modes.getChildAt(0).performClick();
        // Two seconds covers both the shrink and the grow-back animations that the mode switch
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, InstantActionSelectionView.getSelectedMode());
        assertEquals(1, adapter.getMode());
        assertEquals(0, filterType(adapter));
        assertEquals(1, (int) editor.modes.get(editor.modes.size() - 1));
        // A scaleX of 1 within 0.001 on each child shows the grow-back animation has finished and
        // no item is left shrunk.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1f, list.getChildAt(i).getScaleX(), 0.001f);
        }
    }
}
