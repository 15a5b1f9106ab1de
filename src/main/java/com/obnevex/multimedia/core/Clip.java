/*
 * Models one source media file placed on a track, with cut-out regions and the kept pieces between
 * them. The segments list holds the cut-out regions, and cutSegments holds the kept pieces; each
 * entry carries track times plus times relative to the clip's startTime. Editing calls add or
 * close regions through updateOpenSegment and endOpenSegment. updateCutSegments, resetCutSegments
 * and updateClipTimestamps then place the kept pieces on the track from startTime and, in the
 * first two, also rewrite endTime. Three FilterLists hold video, audio and text filters; the
 * rearrange methods trim or drop them against the cut regions, and the conflict methods find the
 * next filter inside a time range.
 */
package com.obnevex.multimedia.core;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class Clip implements Serializable {
    private static final String tag = Clip.class.getSimpleName();

    /**
     * Clip length on the track, initially the constructor value. updateCutSegments replaces it
     * with the kept total, and resetCutSegments replaces it with the source length read from the
     * file.
     */
    public long duration;
    /**
     * Segment last set by updateOpenSegment; endOpenSegment closes it, and removeOpenSegment or
     * clearSegments drops the reference.
     */
    public CutSegment openSegment;
    private final String path;
    /**
     * Cut-out regions; the kept pieces in cutSegments are built from the gaps between them.
     */
    private ArrayList<CutSegment> segments;
    /**
     * Kept pieces; every rebuild method clears this list before filling it again.
     */
    private final ArrayList<CutSegment> cutSegments;
    /**
     * Track position of the clip's first frame; clip-relative times are track times minus this
     * value.
     */
    private long startTime = -1;
    private long endTime = -1;
    final FilterList videoFilters;
    final FilterList audioFilters;
    final FilterList textFilters;
    /**
     * Constructor duration, kept unchanged while duration is rewritten by the update and reset
     * methods.
     */
    private final long originalDuration;
    private int index;

    public Clip(String path, long duration) {
        // A zero or negative duration is rejected, so the initial kept piece always has positive
        // length.
        if (duration <= 0)
            throw new IllegalArgumentException("Invalid duration 0");

        this.duration = duration;
        this.cutSegments = new ArrayList<CutSegment>();
        this.path = path;

        startTime = 0;
        endTime = this.duration;
        segments = new ArrayList<>();
        originalDuration = duration;
        videoFilters = new FilterList();
        audioFilters = new FilterList();
        textFilters = new FilterList();
        // No segments exist yet, so this yields a single kept piece [0, duration].
        rebuildCutSegments();
    }

    /**
     * Walks from the last element down, shifting each one left past earlier elements with a later
     * start time. When only the last element is out of place, as after an append, one pass leaves
     * the list ordered by start time.
     */
    private void sortSegments() {
        for (int i = segments.size() - 1; i > 0; i--) {
            CutSegment segment = segments.get(i);
            int j = i - 1;
            while (j >= 0 && (segments.get(j)).getStartTime() > segment.getStartTime()) {
                segments.set(j + 1, segments.get(j));
                j--;
            }
            segments.set(j + 1, segment);
        }
    }

    /**
     * Scans filters in list order and returns one less than the start of the first filter that
     * begins after startTime and either ends by endTime or contains endTime. For example, with
     * range 100 to 500, a filter 300 to 800 gives 299, while a filter 600 to 700 is skipped. A
     * filter starting exactly at startTime is skipped, and -1 means no conflict.
     */
    private long getConflictStartTime(long startTime, long endTime, ArrayList<Filter2> filters) {
        Log.i(tag, "getConflictStartTime, " + startTime + " -> " + endTime);
        Log.w(tag, "getConflictStartTime, segments:" + filters);
        for (Filter2 filter : filters) {
            Log.v(tag, "getConflictStartTime, segment:" + filter);
            if (filter.startTimestamp == startTime)
                continue;

            if (filter.startTimestamp > startTime && (filter.endTimestamp <= endTime || endTime >= filter.startTimestamp && endTime <= filter.endTimestamp)) {
                return filter.startTimestamp - 1;
            }
        }
        return -1;
    }

    public static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String time;
        try {
            retriever.setDataSource(path);
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                // release sits in finally, so the retriever is freed even when setDataSource
                // throws; that exception still propagates afterwards.
                retriever.release();
            } catch (IOException e) {
                Log.w(tag, "getMediaDuration: " + e.getMessage());
            }
        }
        long trimmedClipDuration = 0;
        try {
            // The metadata duration is in milliseconds, so multiplying by 1000 gives microseconds.
            // A missing value (parseLong throws NumberFormatException on null) or a non-numeric
            // value leaves the result at 0.
            trimmedClipDuration = Long.parseLong(time) * 1000;
        } catch (NumberFormatException e) {
            Log.w(tag, "getMediaDuration: invalid duration: " + time);
        }
        return trimmedClipDuration;
    }

    /**
     * The first argument is the clip-relative offset and the second the track start. The new piece
     * spans [clipStart, clipStart + duration] on the track and [start, start + duration] in clip
     * time.
     */
    private void addCutSegment(long start, long clipStart, long duration) {
        CutSegment newSegment = new CutSegment(clipStart, clipStart + duration);
        newSegment.setClipEndTime(start + duration);
        newSegment.setClipStartTime(start);
        this.cutSegments.add(newSegment);
        Log.i(tag, "createCutSegment: @[" + newSegment.getStartTime() + "-" + newSegment.getEndTime() + " ]=>["
            + newSegment.getClipStartTime() + "-" + newSegment.getClipEndTime() + "], count:" +   this.cutSegments.size());
        Log.i("CLIP_CRASH", "createCutSegment: @[" + newSegment.getStartTime() + "-" + newSegment.getEndTime() + " ]=>["
            + newSegment.getClipStartTime() + "-" + newSegment.getClipEndTime() + "], count:" +   this.cutSegments.size());
    }

    private void logDebug(String message) {
        Log.i("GDMovie", "" + message);
    }

    /**
     * Returns the first segment that shares the exact start or the exact end, or that lies
     * strictly inside the range, so updateOpenSegment can reuse it instead of adding a duplicate.
     */
    private CutSegment findOverlappingSegment(long startTime, long endTime) {
        for (CutSegment segment : this.segments)
            if (startTime == segment.getStartTime() || endTime == segment.getEndTime() || (startTime < segment.getStartTime() && endTime > segment.getEndTime()))
                return segment;

        return null;
    }

    /**
     * Either bound may be -1 for "not yet known"; such a segment is marked open and is ignored by
     * the lookups that skip open segments.
     */
    void updateOpenSegment(long start, long end) {
        CutSegment segment = findOverlappingSegment(start, end);
        if (segment == null) {
            segment = new CutSegment();
            this.segments.add(segment);
        }

        segment.setEndTime(end);
        segment.setStartTime(start);
        // Clip times subtract the clip's startTime, while -1 stays -1; with startTime 1000 and
        // start 1500, the clip start is 500.
        segment.setClipStartTime(start == -1? -1: start - this.startTime);
        segment.setClipEndTime(end == -1? -1: end - this.startTime);
        // a segment stays open while either bound is still unknown
        segment.setOpen(start == -1  || end == -1);

        this.openSegment = segment;
        // A newly created segment sits at the list end, which is the case sortSegments puts in
        // start-time order.
        sortSegments();
    }

    /**
     * Track bounds are [start, start + duration], and clip bounds are the same values minus the
     * clip's startTime.
     */
    private void addCutSegmentAt(long start, long duration) {
        CutSegment newSegment = new CutSegment(start, start + duration);
        newSegment.setClipEndTime(start + duration - this.startTime);
        newSegment.setClipStartTime(start - this.startTime);
        this.cutSegments.add(newSegment);
        Log.i(tag, "createCutSegment: @[" + newSegment.getStartTime() + "-" + newSegment.getEndTime() + " ]=>["
                + newSegment.getClipStartTime() + "-" + newSegment.getClipEndTime() + "], count:" +   this.cutSegments.size());
    }

    /**
     * Builds kept pieces from the gaps between segments, read in list order, plus a tail to
     * duration. With duration 10000 and one segment at clip time 2000 to 3000, the pieces are 0 to
     * 2000 and 3000 to 10000. A segment starting before the previous one ended would give a
     * negative length.
     */
    private void rebuildCutSegments() {
        this.cutSegments.clear();
        long clipStartTime = 0;
        for (CutSegment segment : this.segments) {
            Log.v(tag, "createCutSegment::parsing clipped segment: " + segment);
            this.addCutSegmentAt(clipStartTime, segment.getClipStartTime() - clipStartTime);
            clipStartTime = segment.getClipEndTime();
        }
        // The tail runs from the last segment's clip end, or from 0 when there are no segments, to
        // duration.
        this.addCutSegmentAt(clipStartTime, this.duration - clipStartTime);
    }


    /**
     * Rebuilds the kept pieces and lays them back to back on the track from startTime2, so cut
     * regions close up. With startTime2 5000, duration 10000 and a cut at clip time 2000 to 3000,
     * the track pieces are 5000 to 7000 and 7000 to 14000. The method returns 14000 and sets
     * duration to 9000.
     */
    long updateCutSegments(long startTime2) {
        this.cutSegments.clear();
        long clipStartTime = 0;
        long trackStartTime = startTime2;
        for (CutSegment segment : this.segments) {
            Log.v(tag, "createCutSegment::parsing clipped segment: " + segment);
            Log.e("CLIP_CRASH", "cut segment: " + segment.toString());
            long diff = segment.getClipStartTime() - clipStartTime;
            // diff is the gap before this cut, and the track cursor advances by exactly that gap,
            // skipping the cut.
            this.addCutSegment(clipStartTime, trackStartTime, diff);
            clipStartTime = segment.getClipEndTime();
            trackStartTime += diff;
        }
        this.addCutSegment(clipStartTime, trackStartTime, this.duration - clipStartTime);
        long endTime = this.duration - clipStartTime + trackStartTime;
        Log.e(tag, " update cut segment from clipped " + startTime2);
        this.startTime = startTime2;
        this.endTime = endTime;
        // From here on, duration holds the kept length, not the source length.
        this.duration = this.endTime - this.startTime;
        return endTime;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the kept pieces.
     */
    public CutSegment getCutSegment(int index) {
        return cutSegments.get(index);
    }

    /**
     * Returns the first closed segment in list order that starts at or after start. When fromCut
     * is true, it also accepts one that strictly straddles start; null means none matched.
     */
    CutSegment findSegmentFrom(long start, boolean fromCut) {
        for (CutSegment segment : this.segments)
            if ((segment.getStartTime() >= start && !segment.isOpen()) || (fromCut && segment.getStartTime() < start && segment.getEndTime() > start && !segment.isOpen()))
                return segment;

        return null;
    }

    /**
     * When current is not in the list, indexOf gives -1 and the first piece is returned. When
     * current is the last piece, get throws; hasSegmentAfter checks this case beforehand.
     */
    public CutSegment getNextCutSegment(CutSegment current) {
        int index = cutSegments.indexOf(current) + 1;
        return cutSegments.get(index);
    }

    /**
     * Returns the live list, so callers' changes affect this clip directly.
     */
    public ArrayList<CutSegment> getSegments() {
        return this.segments;
    }

    /**
     * Times arrive in track time and are turned into clip-relative values before applyEffect; -1
     * for endTime is passed through as unknown.
     */
    void addEffect(long current, long endTime, boolean modify, int effectId, AudioFilter audio3D) {

        Log.e(tag, " start " + current + " endtime " + endTime + " start time stamp " + this.startTime );
        EffectFilter filter2 = new EffectFilter();

        long end = endTime != -1 ? endTime - this.startTime : endTime;
        if (filter2 != null) {
            filter2.applyEffect(current - this.startTime, end , modify, effectId, audio3D);
            filter2.updateEndTimestamp(this.startTime);
            filter2.updateStartTimestamp(this.startTime);
            // Effects are stored in the text filter list, so getTextConflictStart and
            // rearrangeTextFilters also act on them.
            this.textFilters.add(filter2);
        }
    }


    /**
     * Stores a TextFilter in videoFilters, with start and end made clip-relative; an end of -1 is
     * passed through.
     */
    void addVideoFilter(long startSec, long endSec, boolean settingAllowed, int layoutId, String text) {
        TextFilter textFilter = new TextFilter();
        textFilter.applyFilter(startSec - this.startTime, endSec != -1 ? endSec - this.startTime : endSec, settingAllowed, layoutId, text);
        textFilter.updateEndTimestamp(this.startTime);
        textFilter.updateStartTimestamp(this.startTime);
        this.videoFilters.add(textFilter);
    }

    /**
     * Discards the cut layout and rereads the source length from the file, giving one kept piece 0
     * to duration placed at startTime2. The segments list itself is left untouched.
     */
    long resetCutSegments(long startTime2) {
        this.cutSegments.clear();
        this.duration = getMediaDuration(this.path);
        this.addCutSegment(0, startTime2, this.duration - 0);
        long endTime = this.duration - 0 + startTime2;
        Log.e(tag, " clear cut segment  " + startTime2);
        this.startTime = startTime2;
        this.endTime = endTime;
        return endTime;
    }

    long getVideoConflictStart(long start, long end) {
        return getConflictStartTime(start, end, this.videoFilters.filters);
    }

    long getTextConflictStart(long start, long end) {
        return getConflictStartTime(start, end, this.textFilters.filters);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Same conversion as addVideoFilter, but stores a PlainFilter in audioFilters.
     */
    void addAudioFilter(long startSec, long endSec, boolean settingAllowed, int layoutId, String text) {
        long start = this.startTime;
        PlainFilter filter = new PlainFilter();
        filter.applyFilter(startSec - start, endSec != -1 ? endSec - start : endSec, settingAllowed, layoutId, text);
        filter.updateEndTimestamp(this.startTime);
        filter.updateStartTimestamp(this.startTime);
        this.audioFilters.add(filter);
    }

    /**
     * Sums the lengths of all cut regions and reports whether the file's length exceeds that sum
     * by more than 200000, which is 0.2 s in the microsecond units of getMediaDuration.
     */
    boolean exceedsSourceDuration() {
        long totalTrimmedDuration = 0;
        for (CutSegment segment : this.segments)
            totalTrimmedDuration += segment.getDuration();

        return getMediaDuration(this.path) > (totalTrimmedDuration + 200000);
    }

    /**
     * Also true when segment is absent and the list is not empty, because indexOf then returns -1.
     */
    public boolean hasSegmentAfter(CutSegment segment) {
        return this.cutSegments.indexOf(segment) < this.cutSegments.size() - 1;
    }

    long getAudioConflictStart(long start, long end) {
        return getConflictStartTime(start, end, this.audioFilters.filters);
    }

    /**
     * Only moves the offset; refreshSegments and updateClipTimestamps are what shift stored
     * segment and piece times.
     */
    void setStartTime(long startTime2) {
        Log.i(tag, " start timestamp " + startTime2 );
        this.startTime = startTime2;
    }


    public void removeSegment(CutSegment segment) {
        this.segments.remove(segment);
    }

    public boolean hasCutSegments() {
        return  cutSegments.size() > 0;
    }



    public ArrayList<CutSegment> getSegmentList() {
        return this.segments;
    }

    void setEndTime(long end) {
        this.endTime = end;
    }



    /**
     * Appends without sorting or rebuilding the kept pieces.
     */
    public void addSegment(CutSegment segment) {
        this.segments.add(segment);
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Removes the closed segment whose half-open range [start, end) contains position; does
     * nothing when none does.
     */
    public void removeSegmentAt(long position) {
        CutSegment segment = this.findSegmentAt(position);
        if (segment != null)
            this.segments.remove(segment);
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Closes the open segment at track time endTime and derives its clip end and duration.
     * openSegment still points to it afterwards, so removeOpenSegment would still remove it.
     */
    public void endOpenSegment(long endTime) {
        if (this.openSegment != null) {
            this.openSegment.setOpen(false);
            this.openSegment.setEndTime(endTime);
            this.openSegment.setClipEndTime(endTime - this.startTime);
            this.openSegment.setDuration(openSegment.getClipEndTime() - openSegment.getClipStartTime());
            Log.e("CLIP_CRASH", "endOpenSegment: " + openSegment.getStartTime() + " end time " + openSegment.getEndTime());
        }
        Log.i(Clip.tag, "end open segment");
    }

    public long getEndTime() {
        return endTime;
    }


    /**
     * Bounds are inclusive at both ends, so at a boundary shared by two pieces the earlier one in
     * the list is returned. A position in no closed piece throws IndexOutOfBoundsException.
     */
    public CutSegment getClipSegmentAt(long position) {
        for (CutSegment segment : this.cutSegments) {
            Log.e(tag, "clip segment" + segment.toString());
            if (segment.getStartTime() <= position && !segment.isOpen() && position <= segment.getEndTime())
                return segment;
        }

        throw new IndexOutOfBoundsException("request segment @" + position +
            " from movie [" + startTime + " - " + endTime + "]");
    }

    public int getIndex() {
        return index;
    }


    /**
     * Half-open test: a segment covers position when start <= position < end, skipping open
     * segments.
     */
    public CutSegment findSegmentAt(long position) {
        for (CutSegment segment : this.segments)
            if (segment.getStartTime() <= position && !segment.isOpen() && position < segment.getEndTime())
                return segment;

        return null;
    }

    /**
     * Same test as findSegmentAt.
     */
    public CutSegment findSegmentContaining(long startTime) {
        for (CutSegment segment : this.segments)
            if (segment.getStartTime() <= startTime && !segment.isOpen() && startTime < segment.getEndTime())
                return segment;
        return null;
    }

    /**
     * Recomputes each segment's track bounds as its clip bounds plus startTime; with startTime
     * 5000, a clip range of 2000 to 3000 becomes 5000 + 2000 to 5000 + 3000.
     */
    void refreshSegments() {
        long current = startTime;
        long endTime = startTime + duration;
        for (CutSegment segment : segments) {
            Log.e(tag, "refreshSegments: cut segmentment  " + segment.getStartTime() + " end time " + segment.getEndTime());
            segment.setStartTime(segment.getClipStartTime() + startTime);
            current = current + segment.getDuration();
            segment.setEndTime(segment.getClipEndTime() + startTime);
        }
    }

    /**
     * Places the kept pieces back to back from startTime using each piece's getDuration; pieces of
     * 2000 and 7000 from 5000 land at 5000 to 7000 and 7000 to 14000.
     */
    void updateClipTimestamps() {
        long start = startTime;
        for (CutSegment segment : this.cutSegments) {
            segment.setStartTime(start);
            start += segment.getDuration();
            segment.setEndTime(start);
            Log.d("TESTTIMESTAMP" , " startTIme  "+ segment.getStartTime() + " end timestamp " + segment.getEndTime());
        }
    }


    /**
     * Unlike findSegmentAt, open segments count here too.
     */
    public boolean isInSegment(long start) {
        for (CutSegment segment : this.segments)
            if (start >= segment.getStartTime() && start < segment.getEndTime())
                return true;
        return false;
    }


    /**
     * After removal, segment track times and kept piece times are recomputed from the current
     * startTime.
     */
    public void removeOpenSegment() {
        this.segments.remove(this.openSegment);
        this.openSegment = null;
        refreshSegments();
        updateClipTimestamps();
    }

    public void updateVideoFilters(long startTime) {
        this.videoFilters.updateTimestamps(startTime, this.startTime);
    }

    public void updateTextFilters(long startTime) {
        this.textFilters.updateTimestamps(startTime, this.startTime);
    }

    boolean hasVideoFilters() {
        return this.videoFilters.hasFilters();
    }

    boolean hasAudioFilters() {
        return this.audioFilters.hasFilters();
    }

    boolean hasTextFilters() {
        return this.textFilters.hasFilters();
    }

    public FilterList getVideoFilters() {
        return this.videoFilters;
    }

    public FilterList getAudioFilters() {
        return this.audioFilters;
    }

    public FilterList getTextFilters() {
        return this.textFilters;
    }

    public void printSegmentList() {
        for (CutSegment segment : this.segments) {
            Log.d("CLIP_CRASH", "printSegmentList: " + segment);
        }
    }

    /**
     * Checks each video filter against each cut region in clip time. A filter starting inside a
     * cut moves its start to the cut end, and one ending inside moves its end to the cut start.
     * One spanning the cut is split; one wholly inside a cut is removed, and one wholly outside is
     * left as is. With a cut from 2000 to 3000, a filter from 1000 to 4000 becomes 1000 to 2000
     * plus a new one from 3000 to 4000.
     */
    public void rearrangeVideoFilters() {
        ListIterator<Filter2> iter = this.videoFilters.filters.listIterator();
        while (iter.hasNext()) {
            Filter2 filter = iter.next();
            logDebug("------------rearrange filter update--------------");
            for (CutSegment segment : this.segments) {
                logDebug("segment------ start " + segment.getClipStartTime() + " end " + segment.getClipEndTime());
                long startTime = filter.getStartTime();
                long endTime = filter.getEndTime();
                logDebug("track start time " + startTime + " end time " + endTime);

                logDebug("cut segment  " + segment.getClipStartTime() + " end time " + segment.getClipEndTime());
                if (startTime < segment.getClipStartTime() || endTime > segment.getClipEndTime()) {
                    if (startTime >= segment.getClipStartTime() && startTime <= segment.getClipEndTime()) {
                        logDebug("---------change start time-----------");
                        filter.start = segment.getClipEndTime();
                        filter.updateStartTimestamp(this.startTime);
                    } else if (endTime >= segment.getClipStartTime() && endTime <= segment.getClipEndTime()) {
                        logDebug("---------change end time-----------");
                        filter.end = segment.getClipStartTime();
                        filter.updateEndTimestamp(this.startTime);
                    } else if (startTime <= segment.getClipStartTime() && endTime >= segment.getClipEndTime()) {
                        // the cut lies inside the filter: split it into two parts
                        filter.end = segment.getClipStartTime();
                        filter.updateEndTimestamp(this.startTime);
                        TextFilter tf2 = new TextFilter();
                        tf2.start = segment.getClipEndTime();
                        tf2.end = endTime;
                        tf2.updateStartTimestamp(this.startTime);
                        tf2.updateEndTimestamp(this.startTime);
                        tf2.content = filter.content;
                        // add inserts the new piece after the current filter, and previous steps
                        // back so the outer loop's next call returns it, checking it against the
                        // cuts as well.
                        iter.add(tf2);
                        iter.previous();
                    }
                    // Timestamps are re-derived from start and end with the clip's startTime for
                    // every filter reaching this point, changed or not.
                    filter.updateEndTimestamp(this.startTime);
                    filter.updateStartTimestamp(this.startTime);

                } else {
                    logDebug("---------remove filter-----------");
                    // The filter lies wholly inside this cut, so it is dropped; break stops using
                    // the removed filter for the remaining cuts.
                    iter.remove();
                    break;
                }
            }
        }
        logDebug("------------rearrange filter end--------------");
    }


    /**
     * Same trimming and removal as for video filters, but a filter spanning a cut is not split into
     * two.
     */
    public void rearrangeAudioFilters() {
        Iterator<Filter2> iter = this.audioFilters.filters.iterator();
        while (iter.hasNext()) {
            Filter2 filter = iter.next();
            logDebug("------------rearrange filter--------------");
            for (CutSegment segment : this.segments) {
                logDebug("segment------ start " + segment.getClipStartTime() + " end " + segment.getClipEndTime());
                long startTime = filter.getStartTime();
                long endTime = filter.getEndTime();
                logDebug("track start time " + startTime + " end time " + endTime);
                if (startTime < segment.getClipStartTime() || endTime > segment.getClipEndTime()) {
                    if (startTime >= segment.getClipStartTime() && startTime <= segment.getClipEndTime()) {
                        logDebug("---------change start time-----------");
                        filter.start = segment.getClipEndTime();
                    } else if (endTime >= segment.getClipStartTime() && endTime <= segment.getClipEndTime()) {
                        logDebug("---------change end time-----------");
                        filter.end = segment.getClipStartTime();
                    } else if (startTime <= segment.getClipStartTime() && endTime >= segment.getClipEndTime()) {
                        // The spanning filter keeps its start and ends at the cut end; with a cut
                        // from 2000 to 3000, a filter from 1000 to 4000 becomes 1000 to 3000.
                        filter.end = segment.getClipEndTime();
                    }

                    filter.updateEndTimestamp(this.startTime);
                    filter.updateStartTimestamp(this.startTime);

                } else {
                    logDebug("---------remove filter-----------");
                    iter.remove();
                    break;

                }
            }
        }
        logDebug("------------rearrange filter end--------------");
    }

    @Override
    public String toString() {
        return "Clip{" +
                "" + path +
                ", duration=" + duration +
                " starttime "+startTime +
                " end time "+endTime+
                '}';
    }

    /**
     * Same rules as rearrangeAudioFilters, applied to text filters.
     */
    public void rearrangeTextFilters() {
        // Effect filters added through addEffect live in this list, so they are trimmed and
        // removed here as well.
        Iterator<Filter2> iter = this.textFilters.filters.iterator();
        while (iter.hasNext()) {
            Filter2 filter = iter.next();
            logDebug("------------rearrange filter--------------");
            for (CutSegment segment : this.segments) {
                logDebug("segment------ start " + segment.getClipStartTime() + " end " + segment.getClipEndTime());
                long startTime = filter.getStartTime();
                long endTime = filter.getEndTime();
                logDebug("track start time " + startTime + " end time " + endTime);
                if (startTime < segment.getClipStartTime() || endTime > segment.getClipEndTime()) {
                    if (startTime >= segment.getClipStartTime() && startTime <= segment.getClipEndTime()) {
                        logDebug("---------change start time-----------");
                        filter.start = segment.getClipEndTime();
                    } else if (endTime >= segment.getClipStartTime() && endTime <= segment.getClipEndTime()) {
                        logDebug("---------change end time-----------");
                        filter.end = segment.getClipStartTime();
                    } else if (startTime <= segment.getClipStartTime() && endTime >= segment.getClipEndTime()) {
                        filter.end = segment.getClipEndTime();
                    }

                    filter.updateEndTimestamp(this.startTime);
                    filter.updateStartTimestamp(this.startTime);

                } else {
                    logDebug("---------remove filter-----------");
                    iter.remove();
                    break;

                }
            }
        }
        logDebug("------------rearrange filter end--------------");
    }

    public void clearVideoFilters() {
        this.videoFilters.clear();
    }

    public void clearAudioFilters() {
        audioFilters.clear();
    }

    /**
     * Returns a new list holding the same CutSegment objects, so adding or removing entries does
     * not touch this clip, but editing an entry does.
     */
    public ArrayList<CutSegment> copySegments() {
        return new ArrayList<>(segments);
    }

    /**
     * The kept pieces in cutSegments are left as they were.
     */
    public void clearSegments() {
        segments.clear();
        openSegment = null;
    }
}
