package com.obnevex.multimedia.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One effect track of a clip: its ranges in the order they were added. clipStart is the clip's
 * start on the track, kept up to date by updateTimestamps, so that ranges started here get their
 * clip times.
 */
public class FilterList implements Serializable {
    public final ArrayList<Filter2> filters = new ArrayList<>();
    private long clipStart;

    public void add(Filter2 filter) {
        filters.add(filter);
    }

    public void clear() {
        filters.clear();
    }

    public boolean hasFilters() {
        return !filters.isEmpty();
    }

    /**
     * The clip moved from oldClipStart to newClipStart on the track: track times of every range
     * are derived again from its clip times.
     */
    public void updateTimestamps(long newClipStart, long oldClipStart) {
        clipStart = newClipStart;
        for (Filter2 filter : filters) {
            filter.updateStartTimestamp(newClipStart);
            filter.updateEndTimestamp(newClipStart);
        }
    }

    /** The first range holding the track time, or null. */
    public Filter2 getFilterAt(long timestamp) {
        for (Filter2 filter : filters)
            if (filter.contains(timestamp))
                return filter;
        return null;
    }

    /** Removes the range at the track time and returns its effect id; -1 when there is none. */
    public int removeAt(long timestamp) {
        Filter2 filter = getFilterAt(timestamp);
        if (filter == null)
            return -1;
        filters.remove(filter);
        return filter.getModeId();
    }

    /** The range still waiting for its end, or null. */
    public Filter2 getOpenSegment() {
        for (Filter2 filter : filters)
            if (filter.isOpenEnded())
                return filter;
        return null;
    }

    public boolean hasOpenSegment() {
        return getOpenSegment() != null;
    }

    /** Opens a text range at the track time. */
    public void startSegment(long timestamp) {
        EffectFilter filter = new EffectFilter();
        filter.applyEffect(timestamp - clipStart, -1, true, 200, null);
        filter.updateStartTimestamp(clipStart);
        filter.updateEndTimestamp(clipStart);
        filters.add(filter);
    }

    /** Ends the open range at the track time; nothing happens when none is open. */
    public void endSegment(long timestamp) {
        Filter2 filter = getOpenSegment();
        if (filter != null) {
            filter.end = Math.max(timestamp - clipStart, filter.start);
            filter.updateEndTimestamp(clipStart);
        }
    }
}
