/*
 * Keeps a movie's clips as an ordered list of Segments that can be looked up by time, moved or
 * removed. The constructor makes one Segment per clip, in clip order, with flags 0. Time lookups
 * use each clip's own start and end times, not the list order.
 */
package com.fennezo.editor.videostar.gallery;

import com.obnevex.multimedia.core.Movie;

import java.util.ArrayList;

public class Timeline extends AbstractThumbnail
{
    private ArrayList<Segment> segments;

    public Timeline(Movie movie)
    {
        segments = new ArrayList<Segment>();
        for(int i = 0; i < movie.getClipCount(); i++) {
                // The start is the list index at insertion: 0 for the first clip, 1 for the
                // second.
                long pos = segments.size();
                segments.add(new Segment(pos, 0, movie.getClip(i)));
        }
    }

    public int getSegmentCount()
    {
        return segments.size();
    }

    public int indexOfSegment(Segment item) {
        return segments.indexOf(item);
    }
    public Segment getSegment(int index) { return segments.get(index); }

    public Segment getSegmentAt(long timeInSec)
    {
        for (Segment info : segments) {
            long start = info.getClip().getStartTime();
            long end = info.getClip().getEndTime();

            // Ranges are half-open: with clips spanning 0 to 5 and 5 to 10, time 5 maps to the
            // second segment.
            if (start <= timeInSec && timeInSec < end)
                return info;
        }

        // A time equal to the last clip's end, 10 in that example, still maps to the last segment,
        // and later times give null. The list must be non-empty when no range matched.
        if(segments.get(segments.size()-1).getClip().getEndTime() == timeInSec)
            return segments.get(segments.size()-1);

        return null;
    }

    public void moveSegment(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }

        // Update timeline
        Segment segment = segments.remove(fromIndex);
        segments.add(toIndex, segment);
    }

    public void removeSegment(int index) {
        Segment segment = segments.remove(index);
    }
}
