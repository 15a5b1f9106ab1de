/*
 * Drives a RecyclerView that shows each segment of the cut track as a row of thumbnails, plus one
 * trailing footer row for adding clips. The selected row, tracked by selectedPosition and
 * selectedHolder, shows a cut header whose left margin maps to a player time. onPlayheadChanged
 * moves that header from the player side, while CutHeaderTouchListener moves it from the user side
 * and reports back through moveCutHeader and finishDrag. Cut segments are started, ended and
 * removed through the CutSegmentListener, which binding the selected row calls, so it must be set
 * before rows are bound. Rows can be reordered by drag and swiped aside; release stops playhead
 * updates and destroy drops pending callbacks and listeners.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnevex.multimedia.core.Clip;
import com.obnevex.multimedia.core.Movie;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.CoachMark;
import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.customui.DZRecyclerOverlay;
import com.fennezo.editor.videostar.customui.cutheader.CutHeaderListener;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.ViewHitTester;
import com.fennezo.editor.videostar.gallery.Segment;
import com.fennezo.editor.videostar.gallery.Timeline;
import com.fennezo.editor.videostar.gallery.TimelineController;
import com.fennezo.editor.videostar.playback2.CutConflictListener;
import com.fennezo.editor.videostar.thumbnails.ThumbnailCache;
import com.fennezo.editor.videostar.thumbnails.TimelineFrame;

import java.util.ArrayList;

/**
 * Adapter for the cut track timeline.
 */
public class ClipTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DraggableItemAdapter<ClipViewHolder>, SwipeableItemAdapter<ClipViewHolder>, CutConflictListener {

    /**
     * Read only for the coach mark counter that decides whether the stop-cut tooltip is still
     * scheduled.
     */
    private final SharedPreferences preferences;
    /**
     * Maps frame timestamps to bitmaps when thumbnails are bound.
     */
    private final ThumbnailCache thumbnailLoader;
    /**
     * Receives pause requests and cut header positions converted to player times.
     */
    private final CutHeaderListener playerControl;
    CutSegmentListener listener;
    /**
     * Holder bound at selectedPosition. It is set to null whenever the selection moves, so that a
     * later update rebinds the row instead of drawing on a view that may be recycled;
     * onBindViewHolder sets it again.
     */
    ClipViewHolder selectedHolder;
    /**
     * Flat frame list: row p with n image views reads indexes p*n up to p*n+n-1.
     */
    private ArrayList<TimelineFrame> frames;
    int selectedPosition = 0;
    /**
     * Row drawn slid open by 0.3 of its width, or -1 for none; every new swipe clears it in
     * getSwipeReactionType.
     */
    int swipePosition = -1;
    /**
     * Row that was open when the current swipe began, so swiping that same row again closes it
     * instead of opening it.
     */
    private int lastSwipePosition = -1;
    boolean swipeDirectionLeft = false;
    /**
     * The three listeners are built once here and shared by every holder, which finds its row
     * through view tags.
     */
    View.OnClickListener headerClickListener;
    public View.OnTouchListener touchListener;
    View.OnClickListener deleteClickListener;
    Context context;
    /**
     * clip_margin in pixels; the cut header's left margin stays within -margin to trackWidth -
     * margin.
     */
    private int margin;
    private TimelineController timeline;
    Timeline cutTrack;
    long playheadTime;
    boolean trackLocked;
    boolean pendingCut;
    /**
     * Handler of the latest scheduled selection, cleared in destroy.
     */
    Handler trackHandler;
    static final String TAG = ClipTimelineAdapter.class.getSimpleName();
    public Handler hintHandler = new Handler();
    public Runnable hintRunnable;
    public CoachMark tooltip;
    /**
     * Cut header position as a percent of row width less the holder margin, kept so the tooltip
     * arrow can follow the header.
     */
    float cutPercent = 0;
    /**
     * Once true, onPlayheadChanged does nothing.
     */
    private boolean released;

    public ClipTimelineAdapter(Context context, CutHeaderListener cutHeaderListener,
                               ArrayList<TimelineFrame> frames, ThumbnailCache thumbnailLoader, TimelineController timelineController) {
        this.trackLocked = false;
        this.playerControl = cutHeaderListener;
        this.context = context;
        this.timeline = timelineController;
        this.frames = frames;
        this.thumbnailLoader = thumbnailLoader;
        // The controller's current timeline becomes the cut track, so both work on the same
        // segments.
        this.cutTrack = timeline.getTimeline();
        this.margin = (int) context.getResources().getDimension(R.dimen.clip_margin);
        this.headerClickListener = new ViewClickListener(this);
        this.touchListener = new CutHeaderTouchListener(this);
        this.deleteClickListener = new DeleteClickListener(this);
        this.released = false;
        this.preferences = AppUtils.getPreferences(context.getApplicationContext());
        // Ids come from getItemId: a segment's start value, or Integer.MAX_VALUE for the footer.
        setHasStableIds(true);

    }

    /**
     * Triggered when the user clicks a clip frame or the footer. The footer asks for a new clip,
     * a clip frame is scheduled for selection, and while a cut segment is still open the cut
     * button pulses instead.
     * @param view The clicked {@link View}.
     */
    void onItemClick(View view) {
        // Pause playback no matter which button is clicked
        pausePlayback();
        // The open-cut check uses the selected row, not the clicked one.
        if (!timeline.isLastSegmentOpen(selectedPosition)) {
            // The footer frame's tag is its FooterViewHolder and a clip row's parentContainer tag
            // is its ClipViewHolder, both set at bind.
            if ( view.getTag() instanceof  FooterViewHolder ){
                listener.onAddClip();
            }else {
                pendingCut = true;
                scheduleSelect((ClipViewHolder) view.getTag());
            }
        } else if (selectedHolder != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.pulse_anim);
            selectedHolder.cutButton.startAnimation(animation);
        }
    }

    /**
     * Shows the delete button when time falls inside a cut segment and the cut button otherwise,
     * and tells the listener which one is showing.
     */
    private void updateCutVisibility(ClipViewHolder selectedHolder, long time) {
        // Make sure the cut button is displaying the correct state depending on whether there is a selected range
        if (timeline.getCutSegment(time) != null) {
            selectedHolder.cutButton.setVisibility(View.GONE);
            selectedHolder.deleteButton.setVisibility(View.VISIBLE);
            listener.onCutSegmentVisible(true);
        } else {
            selectedHolder.cutButton.setVisibility(View.VISIBLE);
            selectedHolder.deleteButton.setVisibility(View.GONE);
            listener.onCutSegmentVisible(false);
        }
    }

    /**
     * The footer sits just after the last segment: with 3 segments, position 3 is the footer; with
     * none, position 0 is, matching getItemCount's single row.
     */
    private boolean isFooterPosition(int position) {
        return position == cutTrack.getSegmentCount();
    }

    /**
     * Triggered when the player has been seeked to a new position.
     * @param   time    The new playback position.
     */
    public void onPlayheadChanged(long time) {
        if (!released) {
            Segment segment = timeline.getSegmentAtTime(time);
            int location = cutTrack.indexOfSegment(segment);
            // When the playhead crosses into another segment, the old row is rebound without its
            // header. selectedHolder is cleared so the else branch below rebinds the new row, and
            // that bind sets selectedHolder again.
            if (location != selectedPosition) {
                int oldPosition = selectedPosition;
                selectedHolder = null;
                selectedPosition = location;
                notifyItemChanged(oldPosition);
            }
            playheadTime = time;

            if (null != selectedHolder) {
                updateCutHeaderPosition(selectedHolder, selectedPosition);
                selectedHolder.cutHeader.invalidate();
                // The overlay takes the time relative to the clip's start, e.g. playhead 12500 in
                // a clip starting at 10000 gives 2500.
                selectedHolder.overlay.updateSegments((int) selectedHolder.trackWidth, cutTrack.getSegment
                        (selectedHolder.position).getClip(), playheadTime - cutTrack.getSegment(selectedHolder.position).getClip().getStartTime());
                updateCutVisibility(selectedHolder, playheadTime);
            } else {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * Set the media to be visualized on the interface and notify that a change occurred.
     * @param   movie   Media source to be viewed as a cut track.
     */
    public void setMediaSource(Movie movie) {
        // A fresh Timeline is built and handed to the controller so both keep sharing one track.
        cutTrack = new Timeline(movie);
        timeline.setTimeline(cutTrack);
        notifyDataSetChanged();
    }

    /**
     * Set the {@link CutSegmentListener} to respond to cut changes.
     * @param   cutListener The object to respond to new cut segments.
     */
    public void setCutListener(CutSegmentListener cutListener) {
        this.listener = cutListener;
    }

    /**
     * No notify here; rows pick up the new frames the next time they are bound.
     */
    public void setFrames(ArrayList<TimelineFrame> frames) {
        this.frames = frames;
    }

    void dragCutHeaderUp(long timestamp) {
        playerControl.onCutHeaderDragUp(timestamp);
    }

    /**
     * v is the delete button. The header's offset in the clip plus the clip's start gives the
     * player time of the segment to remove; then the overlay is redrawn and the delete button
     * swaps back for the cut button.
     */
    private void removeCutSegmentFor(View v) {
        ClipViewHolder holder = (ClipViewHolder) v.getTag();
        long clipOffset = computeTimeOffset(holder);
        long startTime = cutTrack.getSegment(holder.position).getClip().getStartTime();
        listener.removeCutSegment(startTime + clipOffset);
        holder.overlay.setSegmentsScaled(cutTrack.getSegment(holder.position).getClip(), holder.trackWidth);
        v.setVisibility(View.GONE);
        holder.cutButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a short tap of the cut header and acts as whichever of the two buttons is showing;
     * with neither visible it does nothing.
     */
    void handleCutOrDelete(ClipViewHolder holder) {
        if (holder.cutButton.getVisibility() == View.VISIBLE) {
            toggleCutSegment(holder.cutButton);
        } else if (holder.deleteButton.getVisibility() == View.VISIBLE) {
            removeCutSegmentFor(holder.deleteButton);
        }
    }

    /**
     * Converts playheadTime to the header's left margin. Example: a clip starting at 4000 with
     * duration 8000 and playhead 6000 gives 0.25; with trackWidth 1000 and margin 20 that is
     * 0.25*1000-20 = 230.
     */
    private void updateCutHeaderPosition(ClipViewHolder holder, int track) {
        Clip clip = cutTrack.getSegment(holder.position).getClip();
        float duration = clip.duration;
        float percentInterval = (float) (playheadTime - clip.getStartTime()) / duration;
        float leftMargin = percentInterval * holder.trackWidth - getTrackMargin();

        // Clamping keeps the header within -margin to trackWidth - margin, so a playhead outside
        // the clip pins it at a row end.
        if (leftMargin < -getTrackMargin()) {
            leftMargin = -getTrackMargin();
        } else if (leftMargin > holder.trackWidth - getTrackMargin()) {
            leftMargin = (int) holder.trackWidth - getTrackMargin();
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                holder.cutHeader.getLayoutParams();
        params.leftMargin = (int)leftMargin;
        holder.cutHeader.setLayoutParams(params);
        holder.cutHeader.invalidate();

        // With the example above and an item width of 1040 and holder margin 20, this gives
        // 230/1020*100, about 22.5.
        cutPercent = leftMargin/(holder.itemView.getWidth() - holder.margin)*100f;
        if (tooltip != null) {
            tooltip.setArrowPercent(cutPercent);
        }
    }

    /**
     * The cut button's selected state marks an open cut. The first tap opens a segment at the
     * header time with end -1, and the second tap ends it there.
     */
    private void toggleCutSegment(View view) {
        ClipViewHolder holder = (ClipViewHolder) view.getTag();
        long clipOffset = computeTimeOffset(holder);
        ImageView buttonView = (ImageView) view;
        if (!buttonView.isSelected()) {
            long clipStart = cutTrack.getSegment(holder.position).getClip().getStartTime();
            listener.addCutSegment(clipStart + clipOffset, -1L);
            buttonView.setSelected(true);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#fd3e3e"));
            // The stop tooltip is posted 3 s later, and only while its coach mark count in
            // preferences is below 1.
            if (preferences.getInt(CoachMarkKeys.clipEditorStopKey, 0) < 1) {
                hintRunnable = new TooltipRunnable(this, holder);
                // hintHandler can be null after onCutConflict or destroy, so it is made again
                // here.
                if (hintHandler == null) {
                    hintHandler = new Handler();
                }
                hintHandler.postDelayed(hintRunnable, 3000);
            }
        } else {
            long clipStart = cutTrack.getSegment(holder.position).getClip().getStartTime();
            listener.endOpenCutSegment(clipStart + clipOffset);
            buttonView.setSelected(false);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
            if (hintHandler != null && hintRunnable != null) {
                hintHandler.removeCallbacks(hintRunnable);
            }
        }
        holder.overlay.updateSegments((int) holder.trackWidth, cutTrack.getSegment(holder.position).getClip(), clipOffset);

        // Called after both opening and ending a segment.
        listener.openNewCutSegment();
    }

    /**
     * Select the clicked track after a short delay on the main thread.
     * @param   holder  The {@link ClipViewHolder} that was selected.
     */
    private void scheduleSelect(final ClipViewHolder holder) {
        // Without a listener, nothing is scheduled. The 50 ms post to the main looper makes
        // CutTrackUpdater rebind rows after the current event has been handled.
        if (listener != null) {
            trackHandler = new Handler(Looper.getMainLooper());
            trackHandler.postDelayed(new CutTrackUpdater(this, holder), 50);
        }
    }

    /**
     * Respond to a draggable cut header completing its drag action.
     * @param   holder  The {@link ClipViewHolder} of the dragged header.
     */
    final void finishDrag(ClipViewHolder holder) {
        // getClipTimestamp also refreshes the overlay and buttons before the time goes to the
        // player.
        long startTime = getClipTimestamp(holder);
        dragCutHeaderUp(startTime);
    }

    /**
     * Respond to a draggable cut header changing position.
     * @param   holder  The {@link ClipViewHolder} of the dragged header.
     */
    final void moveCutHeader(ClipViewHolder holder) {
        long timestamp = getClipTimestamp(holder);
        playerControl.onCutHeaderMove(timestamp);
    }

    /**
     * Inverse of updateCutHeaderPosition: margin 20 plus leftMargin 230 gives 250, and 250/1000 of
     * duration 8000 is 2000, the offset from the clip's start.
     */
    private long computeTimeOffset(ClipViewHolder holder) {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams();

        int position = getTrackMargin() + params.leftMargin;
        float duration = cutTrack.getSegment(holder.position).getClip().duration;
        return (long) ((position / holder.trackWidth) * duration);
    }

    final void pausePlayback() {
        playerControl.pausePlayer();
    }

    /**
     * Compute the video player time that is represented by the cut header's current percentage
     * based position.
     * @param   holder  The {@link ClipViewHolder} with the time to compute.
     */
    public long getClipTimestamp(ClipViewHolder holder) {
        // Besides returning the time, this redraws the overlay and swaps the cut and delete
        // buttons, so every header move refreshes both.
        long clipTime = computeTimeOffset(holder);
        Clip cutClip = cutTrack.getSegment(holder.position).getClip();
        holder.overlay.updateSegments((int) holder.trackWidth, cutClip, clipTime);
        updateCutVisibility(holder, cutClip.getStartTime() + clipTime);
        return clipTime + cutClip.getStartTime();
    }

    /**
     * The player closed the open cut: the cut button of the selected row goes back to its
     * unselected state, so the next tap starts a new cut.
     */
    public void clearSelection() {
        if (selectedHolder != null) {
            selectedHolder.cutButton.setSelected(false);
            selectedHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Called after the clip list was pulled to its full height (1) or pushed down (0): the rows
     * are bound again for their new size.
     */
    public void itemHandler(long state) {
        notifyDataSetChanged();
    }

    /**
     * Slides the row open as a left swipe does, revealing its delete button, as a hint.
     */
    public void onItemHidden(int position) {
        // Uses the same state as a left swipe, so the bind slides the row by -0.3.
        swipePosition = position;
        swipeDirectionLeft = true;
        notifyItemChanged(position);
    }

    public ItemDraggableRange getDraggableRange (ClipViewHolder holder, int position) {
        return null;
    }


    public int getTrackMargin() {
        return margin;
    }

    @Override
    public int getItemCount() {
        // A null track shows no rows, an empty one only the footer, and otherwise every segment
        // plus the footer, e.g. 3 segments give 4 rows.
        return cutTrack == null ? 0 : cutTrack.getSegmentCount() == 0 ? 1 : cutTrack.getSegmentCount()+1;
    }

    @Override
    public long getItemId(int position) {
        return isFooterPosition(position) ? Integer.MAX_VALUE : cutTrack.getSegment(position).getStart();
    }

    @Override
    public int getItemViewType(int position) {

        // 2 is the footer and 1 a clip row; onCreateViewHolder inflates by these values.
        return isFooterPosition(position) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // Tags each control with its holder so the shared listeners can reach the row and its
        // position from the touched view.
        if (holder1 instanceof ClipViewHolder) {
            ClipViewHolder holder = (ClipViewHolder) holder1;
            // Every later time calculation on this holder reads this copy of the bind position.
            holder.position = position;
            holder.cutHeader.setTag(holder);
            holder.cutButton.setTag(holder);
            holder.deleteButton.setTag(holder);
            holder.deleteLeftButton.setTag(holder);
            holder.deleteRightButton.setTag(holder);
            holder.parentContainer.setTag(holder);

            // The selected row gets the visible header and white background. The delete button is
            // hidden, but updateCutVisibility below may show it again and report true.
            if (selectedPosition == position) {
                selectedHolder = holder;
                holder.cutHeader.setVisibility(View.VISIBLE);
                updateCutHeaderPosition(holder, position);
                holder.parentContainer.setBackgroundResource(R.drawable.white_background);
                holder.deleteButton.setVisibility(View.GONE);
                listener.onCutSegmentVisible(false);
                if (!trackLocked) {
                    holder.overlay.updateSegments((int) holder.trackWidth, cutTrack.getSegment(holder.position).getClip(), playheadTime - cutTrack.getSegment(holder.position).getClip().getStartTime());
                }
                updateCutVisibility(selectedHolder, playheadTime);
            } else {
                holder.cutHeader.setVisibility(View.GONE);
                if (!trackLocked) {
                    holder.overlay.updateSegments((int) holder.trackWidth, cutTrack.getSegment(holder.position).getClip(), playheadTime - cutTrack.getSegment(holder.position).getClip().getStartTime());
                }
                holder.parentContainer.setBackgroundResource(0);
            }
            // Example: with 10 image views, row 2 reads frames 20 to 29. A frame past the list's
            // end, or one with no cached bitmap, leaves the image empty over the gray background.
            for(int i = 0; i < holder.thumbnails.size() ; i++){
                holder.thumbnails.get(i).setBackgroundColor(Color.parseColor("#575757"));
                Bitmap bitmap = null;
                if( frames.size() > (( holder.thumbnails.size() ) *position  + i) ) {
                    bitmap = thumbnailLoader.getThumbnail(frames.get((holder.thumbnails.size() * position + i)).getTimestamp());
                }

                if ( bitmap == null ) {
                    holder.thumbnails.get(i).setImageBitmap(null);
                } else {
                    holder.thumbnails.get(i).setImageBitmap(bitmap);
                }
            }
            // A left swipe slides the row by -0.3 and a right one by 0.3; every other row is drawn
            // closed.
            if (swipePosition == position) {
                if(swipeDirectionLeft)
                    holder.setSwipeItemHorizontalSlideAmount(-0.3f);
                else
                    holder.setSwipeItemHorizontalSlideAmount(.3f);
            } else {
                holder.setSwipeItemHorizontalSlideAmount(0);
            }
        } else {

            FooterViewHolder footerViewHolder = (FooterViewHolder)holder1;
            footerViewHolder.itemFrame.setTag(footerViewHolder);

        }
    }

    /**
     * The swipe shows the delete button on the side the row moves away from: left swipes reveal
     * the right one, right swipes the left one.
     */
    public void clearSwipeBackground(ClipViewHolder holder, int position, int type) {
        // Any other result hides both buttons.
        holder.deleteRightButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        holder.deleteLeftButton.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * x and y are in the row's coordinates, so the container's offset, with its translation
     * rounded by +0.5f, is subtracted before hit-testing the overlay. A drag starts only on the
     * overlay and only while the selected row has no open cut; it pauses playback and schedules
     * that row for selection.
     */
    public boolean canStartDrag(ClipViewHolder holder, int position, int x, int y) {
        View container = holder.parentContainer;
        DZRecyclerOverlay containerView = holder.overlay;
        int left = container.getLeft() + (int) (ViewCompat.getTranslationX(container) + 0.5f);
        int top = container.getTop() + (int) (ViewCompat.getTranslationY(container) + 0.5f);

        boolean dragging = false;
        if (ViewHitTester.isPointInView(containerView, x-left, y-top)
                && !timeline.isLastSegmentOpen(selectedPosition)){
            pausePlayback();
            scheduleSelect(holder);
            dragging = true;
        }
        return dragging;
    }

    public int  getSwipeReactionType(ClipViewHolder holder, int position, int x, int y) {
        // Every swipe start closes the open row: it is remembered in lastSwipePosition and
        // swipePosition goes back to -1.
        lastSwipePosition = swipePosition;
        swipePosition = -1;
        /*notify swipe to restore position*/
        if(lastSwipePosition != swipePosition) {
            listener.onSwipeCancel();
        }
        return 8194;
    }

    /**
     * Swiping the row that was already open closes it with DefaultSwipeAction. Swiping another row
     * opens it, left through RemoveSwipeAction and right through RemoveItemSwipeAction.
     */
    public  SwipeResultAction createSwipeAction(ClipViewHolder holder, int position, int result) {
        SwipeResultAction action = null;
        switch (result) {
            // swiped left
            case 2:
                if ( lastSwipePosition == position ) {
                    action = new DefaultSwipeAction(this, position);
                } else {
                    action = new RemoveSwipeAction(this, this, position);
                }
                break;
            // swiped right
            case 4:
                if ( lastSwipePosition == position ) {
                    action = new DefaultSwipeAction(this, position);
                } else {
                    action = new RemoveItemSwipeAction(this, this, position);
                }
                break;
            default:
                // For NO_POSITION, null is returned.
                if (position != RecyclerView.NO_POSITION) {
                    action = new DefaultSwipeAction(this, position);
                }
                break;
        }
        return action;
    }

    /**
     * Unlike destroy, this keeps listeners and handlers.
     */
    public void release() {
        released = true;
    }
    /**
     * Cancels the pending selection and the pending tooltip, and dismisses a showing tooltip,
     * before nulling references. Clicks, touches and listener calls routed through this adapter
     * cannot work afterwards.
     */
    public void destroy() {
        if (trackHandler != null) {
            trackHandler.removeCallbacksAndMessages(null);
        }
        if (tooltip != null) {
            tooltip.dismissAndCount();
        }
        if (hintHandler != null && hintRunnable != null) {
            hintHandler.removeCallbacks(hintRunnable);
        }
        hintHandler = null;
        hintRunnable = null;
        tooltip = null;
        trackHandler = null;
        listener = null;
        context = null;
        headerClickListener = null;
        touchListener = null;
        deleteClickListener = null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public boolean onCheckCanStartDrag(ClipViewHolder holder, int position, int x, int y) {
        return canStartDrag(holder, position, x, y);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View clipRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
            viewHolder = new ClipViewHolder(this, clipRow, context);

        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cu_join_footer, parent, false);
            viewHolder =  new FooterViewHolder(this, view);
        }

        return viewHolder;


    }


    @Override
    public void onCutConflict() {

        if (selectedHolder != null) {
            selectedHolder.cutButton.setSelected(false);
            selectedHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        if (tooltip != null) {
            tooltip.dismissAndCount();
        }

        if (hintHandler != null && hintRunnable != null) {
            hintHandler.removeCallbacks(hintRunnable);
            hintHandler = null;
            hintRunnable = null;
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ClipViewHolder holder, int position) {
        return getDraggableRange(holder, position);
    }

    @Override
    public int onGetSwipeReactionType(ClipViewHolder holder, int position, int x, int y) {
        return getSwipeReactionType(holder, position, x, y);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // update underlying cutTrack
            cutTrack.moveSegment(fromPosition, toPosition);
            listener.onItemMoved(fromPosition, toPosition);
            // When the selected row itself moved, the playhead jumps to its clip's start and the
            // header is redrawn there.
            if (selectedPosition == fromPosition){
                selectedPosition = toPosition;
                if (selectedHolder != null) {
                    selectedHolder.position = toPosition;
                }
                Log.e(TAG, " move item timestamp " + cutTrack.getSegment(selectedPosition).getClip().getStartTime() );
                playheadTime = (cutTrack.getSegment(selectedPosition).getClip().getStartTime());
              onPlayheadChanged(playheadTime);
            } else if (fromPosition < selectedPosition && toPosition >= selectedPosition) {
                selectedPosition--;
                if (selectedHolder != null) {
                    selectedHolder.position = selectedPosition;
                }
            } else if (fromPosition > selectedPosition && toPosition <= selectedPosition) {
                selectedPosition++;
                if (selectedHolder != null) {
                    selectedHolder.position = selectedPosition;
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onSetSwipeBackground(ClipViewHolder holder, int position, int result) {

        clearSwipeBackground(holder, position, result);
    }

    @Override
    public SwipeResultAction onSwipeItem(ClipViewHolder holder, int position, int result) {
        return createSwipeAction(holder, position, result);
    }

    @Override
    public void onSwipeItemStarted(ClipViewHolder holder, int position) {
        // Any swipe pauses playback.
        pausePlayback();
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }
}
