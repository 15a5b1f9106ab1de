package com.fennezo.editor.videostar.adapters;

/**
 * Event listener for new and removed cut segments.
 */
public interface CutSegmentListener {

    /**
     * Called when a new cut segment is added to the timeline.
     * @param startTime The start time of the new segment.
     * @param endTime   The end time of the new segment, -1 while it is still open.
     */
    void addCutSegment(long startTime, long endTime);

    /**
     * Called when the open cut segment is ended.
     * @param time  The time the segment ended.
     */
    void endOpenCutSegment(long time);

    /**
     * Called when a cut segment is removed from the timeline.
     * @param time  The time to remove from the timeline.
     */
    void removeCutSegment(long time);

    /**
     * Called after a cut segment has been started or ended.
     */
    void openNewCutSegment();

    /**
     * Called when the currently selected time enters or leaves the range of a cut segment. The
     * showing parameter is true when the segment is deletable and false when it is cuttable.
     * @param showing Whether the cut segment is now showing or hidden.
     */
    void onCutSegmentVisible(boolean showing);

    /**
     * The footer was tapped while no cut segment was open.
     */
    void onAddClip();

    /**
     * Fired after the track has already moved the segment.
     */
    void onItemMoved(int fromPos, int toPos);

    /**
     * Fired for every delete tap, including one where the only segment was kept.
     */
    void onItemRemoved(int removePos);

     /**
      * A row was swiped open.
      */
     void onItemSwipe();

     /**
      * A new gesture is closing a row that was swiped open.
      */
     void onSwipeCancel();
}
