/*
 * A frame layout that hosts a two-list filter wheel. The lists are video and audio, each backed by
 * its own WheelDataSource. After inflation it finds the wheel, loads every filter from the catalog
 * and applies the flavour with id 0. applyFilter rebuilds both lists from a flavour's id arrays,
 * pads them with null slots to fit the wheel, resets the app-wide active filters and selects the
 * flavour's default filter. All touches go to the wheel, and instant-action end events clear the
 * matching active filter on the handler's thread.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.FilterModeListener;
import com.fennezo.editor.videostar.customui.wheel_view.WheelView;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.encoder.InstantActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class WheelFilterView extends FrameLayout implements InstantActionListener {

    private static final String TAG = WheelFilterView.class.getSimpleName();
    //Members
    WheelView wheelView;
    /**
     * Adapters keep the list objects passed to setItems, and applyFilter both mutates those lists
     * and passes them again.
     */
    WheelDataSource videoAdapter;
    WheelDataSource audioAdapter;
    private WheelDataSource effectAdapter;
    int scrollOffset;
    /**
     * Counts of real filters, taken before any null padding is added.
     */
    int videoItemCount = 0;
    int audioItemCount = 0;
    /**
     * True when a list has fewer filters than the wheel's mid offset, so it gets no leading null
     * slot.
     */
    boolean videoListShort;
    boolean audioListShort;
    ArrayList<HashMap<String, Object>> videoItems = new ArrayList<>();

    ArrayList<HashMap<String, Object>> audioItems = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> effectItems = new ArrayList<>();
    /**
     * Positions within the padded lists, or -1 when nothing is selected.
     */
    int selectedVideoIndex = -1;
    int selectedAudioIndex = -1;
    private int selectedIndex = -1;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the view; the
     * end-of-action callbacks post their work to it.
     */
    private final Handler handler = new Handler();
    private ArrayList<HashMap<String, Object>> allFilters;

    FilterModeListener filterSelectionCallback;

    public WheelFilterView(Context context) {
        this(context, null);
    }

    public WheelFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoAdapter = new WheelDataSource(context);
        audioAdapter = new WheelDataSource(context);
        effectAdapter = new WheelDataSource(context);
        videoAdapter.setItems(videoItems);
        audioAdapter.setItems(audioItems);
        effectAdapter.setItems(effectItems);
    }

    /**
     * Expects the flavour to hold default_filter_id, and allFilters must already be loaded by
     * onFinishInflate.
     */
    public void applyFilter(HashMap<String, Object> flavour) {
        videoItems.clear();
        audioItems.clear();
        effectItems.clear();
        selectedVideoIndex = -1;
        selectedAudioIndex = -1;
        DZDazzleApplication.setActiveVideoFilter(null);
        DZDazzleApplication.setActiveAudioFilter(null);
        // 0 reports audio removal and 1 reports video removal, matching the filter type values.
        if (filterSelectionCallback != null) {
            filterSelectionCallback.onRemoveFilter(0);
            filterSelectionCallback.onRemoveFilter(1);
        }
        // The default filter is looked up through the audio lookup for both types, and its
        // FILTER_TYPE decides which list it selects in.
        HashMap<String, Object> defaultFilter = EffectCatalog.getAudioFilterById((Integer) flavour.get("default_filter_id"));
        int selectedFilterId = (Integer) defaultFilter.get("FILTER_ID");
        int selectedFilterType = (Integer) defaultFilter.get("FILTER_TYPE");
        int[] videoIds = (int[]) flavour.get("LIVE_FLAVOUR_VIDEO_FX");
        int[] audioIds = (int[]) flavour.get("LIVE_FLAVOUR_AUDIO_FX");
        int index = 0,i;
        // Filters are added in the flavour's id order, using the first catalog match for each id.
        // Ids with no match are skipped and do not advance index.
        if (videoIds != null) {
            for (int videoId : videoIds) {
                for (HashMap<String, Object> object : allFilters) {
                    if ((Integer) object.get("FILTER_ID") != videoId) {
                        continue;
                    }
                    if ((Integer) object.get("FILTER_ID") == selectedFilterId) {
                        selectedVideoIndex = index;
                    }
                    videoItems.add(object);
                    index++;
                    break;

                }
            }
        }
        index = 0;
        if (audioIds != null) {
            for (int audioId : audioIds) {
                for (HashMap<String, Object> object : allFilters) {
                    if ((Integer) object.get("FILTER_ID") != audioId) {
                        continue;
                    }
                    if ((Integer) object.get("FILTER_ID") == selectedFilterId) {
                        selectedAudioIndex = index;
                    }
                    audioItems.add(object);
                    index++;
                    break;

                }
            }
        }
        int numVisibleItems = wheelView.getWheelMidOffset();
        videoItemCount = videoItems.size();
        // A leading null slot shifts every real item down one position, so a found selection moves
        // with it.
        if(videoItems.size() >= numVisibleItems) {
            videoItems.add(0, null);
            if (selectedVideoIndex > -1) {
                ++selectedVideoIndex;
            }
            videoListShort = false;
        } else {
            videoListShort = true;
        }
        // Pad the end with empty slots so the list lines up with the wheel's mid offset
        int numItems = videoItems.size();
        // Padding makes the size minus one a multiple of the mid offset minus one, then adds one
        // more null. Example with offset 3 and 5 filters: a leading null gives 6, (6-1)%2 = 1, the
        // pad becomes 2-1 = 1, then 2 after the extra slot, for 8 items.
        int zPad = (numItems - 1) % (numVisibleItems - 1);
        if(zPad > 0) zPad = (numVisibleItems - 1 - zPad);
        zPad += 1;
        for(i = 0; i < zPad; i++){
            videoItems.add(null);
        }
        audioItemCount = audioItems.size();
        if(audioItems.size() >= numVisibleItems) {
            audioItems.add(0, null);
            if (selectedAudioIndex > -1) {
                ++selectedAudioIndex;
            }
            audioListShort = false;
        } else {
            audioListShort = true;
        }
        numItems = audioItems.size();
        zPad = (numItems - 1) % (numVisibleItems - 1);
        if(zPad > 0) zPad = (numVisibleItems - 1 - zPad);
        zPad += 1;
        for(i = 0; i < zPad; i++) {
            audioItems.add(null);
        }
        videoAdapter.setItems(videoItems);
        audioAdapter.setItems(audioItems);
        effectAdapter.setItems(effectItems);

        // Video defaults select in wheel mode 0. Audio defaults select in mode 1, except id 100,
        // which stays in mode 0 at the video index.
        int type = selectedFilterType;

        if (type == 1) {
            DZDazzleApplication.setActiveVideoFilter(defaultFilter);
            wheelView.setCurrentMode(0);
            wheelView.setSelectedItem(selectedVideoIndex);
        } else if (type == 0) {
            DZDazzleApplication.setActiveAudioFilter(defaultFilter);
            if (selectedFilterId == 100) {
                wheelView.setCurrentMode(0);
                wheelView.setSelectedItem(selectedVideoIndex);
            } else {
                wheelView.setCurrentMode(1);
                wheelView.setSelectedItem(selectedAudioIndex);
            }
        }
    }

    /**
     * Every touch is sent straight to the wheel, so other children of this frame get no touch
     * events through normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return wheelView.onTouchEvent(ev);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    /**
     * filterSelectionCallback must be set before this posted work runs, as it is not null-checked
     * here.
     */
    @Override
    public void onEndOfVideoInstantAction() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DZDazzleApplication.setActiveVideoFilter(null);
                filterSelectionCallback.onRemoveFilter(1);
            }
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DZDazzleApplication.setActiveAudioFilter(null);
                filterSelectionCallback.onRemoveFilter(0);
            }
        });
    }

    @Override
    public void onEndOfTextInstantAction() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain a WheelView with id wheel_view. allFilters is loaded before
        // applyFilter because applyFilter searches it.
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        wheelView.setAdapters(videoAdapter, audioAdapter);
        allFilters = EffectCatalog.getAudioFilters();
        wheelView.setOnWheelItemChangedListener(new WheelChangeListener(this));
        HashMap<String,Object> firstFlavor = null;
        // Picks the flavour whose FLAVOUR_ID is 0, keeping the last such match. applyFilter
        // expects one to exist.
        for (HashMap<String,Object> object : EffectCatalog.getFlavours()) {
            if((Integer)object.get("FLAVOUR_ID") == 0) {
                firstFlavor = object;
            }
        }
        applyFilter(firstFlavor);
    }

    /**
     * The applyFilter call made during inflation usually runs before this can be set, so its
     * removal callbacks are skipped by the null check there.
     */
    public void setFilterSelectionCallback(FilterModeListener filterSelectionCallback) {
        this.filterSelectionCallback = filterSelectionCallback;
    }
}
