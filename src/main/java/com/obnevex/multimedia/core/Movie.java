package com.obnevex.multimedia.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The edited movie: its clips in play order, laid back to back on the track. Each clip's index is
 * kept in Clip.setIndex, which the players read. Clips carry the cuts and the effect
 * tracks: audio effects (Clip.audioFilters), video effects (Clip.videoFilters) and text overlays
 * (Clip.textFilters). All times are track times in microseconds.
 */
public class Movie implements Serializable {
    /** Track ids, also the modes EffectConflictListener is told. */
    public static final int TRACK_AUDIO = 0;
    public static final int TRACK_VIDEO = 1;
    public static final int TRACK_TEXT = 3;

    /** getCutStateAt: no cut open / a cut open. */
    public static final int CUT_NONE = 300;
    public static final int CUT_OPEN = 301;

    /** Where the clips came from ("My Videos", "Library"...), for analytics. */
    public ArrayList<String> sourceNames;

    private final ArrayList<Clip> clips = new ArrayList<>();
    private int flavourId;
    private int width;
    private int height;

    // ---- clips ----

    public Clip getClip(int index) {
        return clips.get(index);
    }

    public int getClipCount() {
        return clips.size();
    }

    /** The live list, in play order. */
    public ArrayList<Clip> getClips() {
        return clips;
    }

    /**
     * The clip playing at the track time: from its start up to, not including, its end; the last
     * clip also holds its end. Null when no clip holds the time.
     */
    public Clip getClipAt(long timestamp) {
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (timestamp >= clip.getStartTime()
                    && (timestamp < clip.getEndTime() || (i == clips.size() - 1 && timestamp == clip.getEndTime())))
                return clip;
        }
        return null;
    }

    /** Inserts the clip at the index (at the end when the index is past it) and lays the clips out. */
    public void addClip(Clip clip, int index) {
        clips.add(Math.max(0, Math.min(index, clips.size())), clip);
        load();
    }

    public void removeClip(int index) {
        clips.remove(index);
        load();
    }

    public void moveClip(int from, int to) {
        Clip clip = clips.remove(from);
        clips.add(Math.min(to, clips.size()), clip);
        load();
    }

    public int indexOf(Clip clip) {
        return clips.indexOf(clip);
    }

    /** The first clip of the file, or null. */
    public Clip findClipByPath(String path) {
        for (Clip clip : clips)
            if (clip.getPath().equals(path))
                return clip;
        return null;
    }

    public boolean hasClipAfter(Clip clip) {
        int index = clips.indexOf(clip);
        return index >= 0 && index < clips.size() - 1;
    }

    /** Empties the movie; the resolution is found again for the next clips. */
    public void clearClips() {
        clips.clear();
        width = height = 0;
    }

    /**
     * Lays the clips back to back from 0 in list order, each keeping its length, and gives each
     * its index. Cuts and effect ranges move with their clip.
     */
    public void load() {
        long start = 0;
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            clip.setIndex(i);
            moveClip(clip, start);
            clip.setEndTime(start + clip.duration);
            clip.refreshSegments();
            clip.updateClipTimestamps();
            start += clip.duration;
        }
    }

    private static void moveClip(Clip clip, long start) {
        long old = clip.getStartTime();
        clip.videoFilters.updateTimestamps(start, old);
        clip.audioFilters.updateTimestamps(start, old);
        clip.textFilters.updateTimestamps(start, old);
        clip.setStartTime(start);
    }

    // ---- time ----

    public long getDuration() {
        long duration = 0;
        for (Clip clip : clips)
            duration += clip.duration;
        return duration;
    }

    /** True when at least one clip has more than its cuts. */
    public boolean hasPlayableContent() {
        for (Clip clip : clips)
            if (clip.exceedsSourceDuration())
                return true;
        return false;
    }

    /** A movie can play when it has clips and a length. */
    public boolean isValid() {
        return !clips.isEmpty() && getDuration() > 0;
    }

    // ---- cuts ----

    /**
     * Adds a cut from start to end on the clip at start. An end of -1 leaves the cut open;
     * otherwise it is closed at end.
     */
    public void addSegment(long start, long end) {
        Clip clip = getClipAt(start);
        clip.updateOpenSegment(start, end);
        if (end != -1)
            clip.endOpenSegment(end);
    }

    /** Ends the open cut at the time, or at its clip's end when the time lies past that clip. */
    public void closeOpenSegment(long timestamp) {
        for (Clip clip : clips)
            if (clip.openSegment != null && clip.openSegment.isOpen())
                clip.endOpenSegment(Math.min(timestamp, clip.getEndTime()));
    }

    /** CUT_OPEN when the clip at the time has an open cut, else CUT_NONE. */
    public int getCutStateAt(long timestamp) {
        Clip clip = getClipAt(timestamp);
        return clip != null && clip.openSegment != null && clip.openSegment.isOpen() ? CUT_OPEN : CUT_NONE;
    }

    /**
     * The first closed cut at or after the time, from the clip at the time on; with fromCut also
     * one that spans the time. Null when there is none.
     */
    public CutSegment getNextCutSegment(long timestamp, boolean fromCut) {
        for (Clip clip : clips) {
            if (clip.getEndTime() <= timestamp)
                continue;
            CutSegment segment = clip.findSegmentFrom(timestamp, fromCut);
            if (segment != null)
                return segment;
        }
        return null;
    }

    /** Copies of every clip's cuts, in clip order. */
    public ArrayList<CutSegment> getCuts() {
        ArrayList<CutSegment> cuts = new ArrayList<>();
        for (Clip clip : clips)
            for (CutSegment segment : clip.getSegmentList())
                cuts.add(new CutSegment(segment));
        return cuts;
    }

    public void clearCuts() {
        for (Clip clip : clips)
            clip.clearSegments();
    }

    /** True when the cuts differ from the given ones (as getCuts gave them) in number or bounds. */
    public boolean validateCuts(ArrayList<CutSegment> cuts) {
        ArrayList<CutSegment> current = getCuts();
        if (cuts == null || cuts.size() != current.size())
            return true;
        for (int i = 0; i < current.size(); i++) {
            CutSegment a = current.get(i);
            CutSegment b = cuts.get(i);
            if (a.getStartTime() != b.getStartTime() || a.getEndTime() != b.getEndTime() || a.isOpen() != b.isOpen())
                return true;
        }
        return false;
    }

    /**
     * Applies the cuts: each clip keeps only the pieces between its cuts, laid back to back after
     * the previous clip, and its effect ranges are trimmed or dropped around the cuts.
     */
    public void commitChanges() {
        long end = 0;
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            clip.setIndex(i);
            moveClip(clip, end);
            end = clip.updateCutSegments(end);
            clip.rearrangeVideoFilters();
            clip.rearrangeAudioFilters();
            clip.rearrangeTextFilters();
        }
    }

    /**
     * Makes each clip whole again for cut editing, laid back to back; the cuts stay and show where
     * they lie on the whole clips.
     */
    public void resetClipState() {
        long end = 0;
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            clip.setIndex(i);
            moveClip(clip, end);
            end = clip.resetCutSegments(end);
            clip.refreshSegments();
        }
    }

    // ---- effect tracks ----

    private static FilterList track(Clip clip, int track) {
        switch (track) {
            case TRACK_AUDIO:
                return clip.audioFilters;
            case TRACK_VIDEO:
                return clip.videoFilters;
            default:
                return clip.textFilters;
        }
    }

    /** The text overlay track of the clip at the time. */
    public FilterList getFilterListAt(long timestamp) {
        return getClipAt(timestamp).textFilters;
    }

    /** The range of the track at the time, or null. */
    public Filter2 findEffect(int track, long timestamp) {
        Clip clip = getClipAt(timestamp);
        return clip == null ? null : track(clip, track).getFilterAt(timestamp);
    }

    /** The audio effect range at the time, or null. */
    public Filter2 findAudioEffect(long timestamp) {
        return findEffect(TRACK_AUDIO, timestamp);
    }

    /** The video effect range at the time, or null. */
    public Filter2 findVideoEffect(long timestamp) {
        return findEffect(TRACK_VIDEO, timestamp);
    }

    /** The audio filter id at the time; 100 (none) outside any range. */
    public int getAudioFilterIdAt(long timestamp) {
        Filter2 filter = findAudioEffect(timestamp);
        return filter == null ? 100 : filter.getModeId();
    }

    /** The video effect id at the time (49 fast, 50 slow motion...); 0 (none) outside any range. */
    public int getVideoFilterIdAt(long timestamp) {
        Filter2 filter = findVideoEffect(timestamp);
        return filter == null ? 0 : filter.getModeId();
    }

    /** The text layout id at the time; 200 (none) outside any text range. */
    public int getTextFilterIdAt(long timestamp) {
        Filter2 filter = findEffect(TRACK_TEXT, timestamp);
        return filter == null ? 200 : filter.getModeId();
    }

    /** The text overlay shown at the time, or null. */
    public AudioFilter getAudioFilterAt(long timestamp) {
        Filter2 filter = findEffect(TRACK_TEXT, timestamp);
        return filter instanceof EffectFilter ? ((EffectFilter) filter).getAudioFilter() : null;
    }

    /**
     * Start of the first other range of the track that begins after start and reaches into
     * start..end, less 1; -1 when there is none. Only the clip at start is searched.
     */
    public long findNextEffect(int track, long start, long end) {
        Clip clip = getClipAt(start);
        if (clip == null)
            return -1;
        switch (track) {
            case TRACK_AUDIO:
                return clip.getAudioConflictStart(start, end);
            case TRACK_VIDEO:
                return clip.getVideoConflictStart(start, end);
            default:
                return clip.getTextConflictStart(start, end);
        }
    }

    public long findNextAudioEffect(long start, long end) {
        return findNextEffect(TRACK_AUDIO, start, end);
    }

    public long findNextVideoEffect(long start, long end) {
        return findNextEffect(TRACK_VIDEO, start, end);
    }

    /**
     * Opens a range of the track at the time on the clip there: an audio effect or video effect
     * with its id and colour, or a text overlay with its layout id and text.
     */
    public void openEffect(int track, long timestamp, int id, String color, AudioFilter text) {
        Clip clip = getClipAt(timestamp);
        if (track == TRACK_AUDIO)
            clip.addAudioFilter(timestamp, -1, true, id, color);
        else if (track == TRACK_VIDEO)
            clip.addVideoFilter(timestamp, -1, true, id, color);
        else
            clip.addEffect(timestamp, -1, true, id, text);
    }

    /** The open range of the track, or null. */
    public Filter2 getOpenEffect(int track) {
        for (Clip clip : clips) {
            Filter2 filter = track(clip, track).getOpenSegment();
            if (filter != null)
                return filter;
        }
        return null;
    }

    /** Ends the open range of the track at the time, or at its clip's end when the time lies past it. */
    public void closeEffect(int track, long timestamp) {
        for (Clip clip : clips) {
            FilterList list = track(clip, track);
            if (list.hasOpenSegment())
                list.endSegment(Math.min(timestamp, clip.getEndTime()));
        }
    }

    /** Drops the open range of the track. */
    public void removeOpenEffect(int track) {
        for (Clip clip : clips) {
            FilterList list = track(clip, track);
            list.filters.remove(list.getOpenSegment());
        }
    }

    /** Detached copies of every text overlay range, in clip order. */
    public ArrayList<EffectFilter> getEffects() {
        ArrayList<EffectFilter> effects = new ArrayList<>();
        for (Clip clip : clips)
            for (Filter2 filter : clip.textFilters.filters)
                effects.add(new EffectFilter2(filter));
        return effects;
    }

    /** The same copies as getEffects, as ranges. */
    public ArrayList<Filter2> getTextTracks() {
        return new ArrayList<Filter2>(getEffects());
    }

    /** The live text overlays of the ranges getEffects copies, paired by index (null where a range has none). */
    public ArrayList<AudioFilter> getAudioFilters() {
        ArrayList<AudioFilter> texts = new ArrayList<>();
        for (Clip clip : clips)
            for (Filter2 filter : clip.textFilters.filters) {
                AudioFilter text = filter instanceof EffectFilter ? ((EffectFilter) filter).getAudioFilter() : null;
                texts.add(text);
            }
        return texts;
    }

    /** Removes every text overlay. */
    public void clearEffects() {
        for (Clip clip : clips)
            clip.textFilters.clear();
    }

    // ---- project ----

    public int getFlavourId() {
        return flavourId;
    }

    public void setFlavourId(int flavourId) {
        this.flavourId = flavourId;
    }

    public boolean hasResolution() {
        return width > 0 && height > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int count(int track) {
        int count = 0;
        for (Clip clip : clips)
            count += track(clip, track).filters.size();
        return count;
    }

    /** Number of video effect ranges, for analytics. */
    public int getVideoEffectCount() {
        return count(TRACK_VIDEO);
    }

    /** Number of audio effect ranges, for analytics. */
    public int getAudioEffectCount() {
        return count(TRACK_AUDIO);
    }

    /** Number of text overlay ranges, for analytics. */
    public int getTextEffectCount() {
        return count(TRACK_TEXT);
    }

    /** Number of effect ranges of all tracks, for analytics. */
    public int getEffectCount() {
        return count(TRACK_AUDIO) + count(TRACK_VIDEO) + count(TRACK_TEXT);
    }

    /** Number of clips made from still pictures. */
    public int getPhotoClipCount() {
        int count = 0;
        for (Clip clip : clips)
            if (clip.getPath().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)$"))
                count++;
        return count;
    }

    public int getVideoClipCount() {
        return clips.size() - getPhotoClipCount();
    }

    public String getDescription() {
        return "Movie{" + clips.size() + " clips, " + getDuration() + " us, flavour " + flavourId + ", " + clips + '}';
    }
}
