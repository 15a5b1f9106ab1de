/*
 * Holds one clip row's views, and fills its thumbnail strip once, at creation, with enough
 * fixed-size image views to cover the track width. The adapter reads trackWidth and position for
 * all pixel-to-time math. The shared click and touch listeners reach the holder through the tags
 * set at bind. Swipes move parentMain only.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.customui.DZRecyclerOverlay;
import com.fennezo.editor.videostar.effects.StateDrawables;

import java.util.ArrayList;

class ClipViewHolder extends AbstractDraggableSwipeableItemViewHolder{

    final ClipTimelineAdapter adapter;
    View containerView;
    public float margin;

    View parentMain;
    View parentContainer;
    FrameLayout cutHeader;
    ImageView cutButton;
    ImageButton deleteLeftButton;
    ImageButton deleteRightButton;
    ImageView deleteButton;
    DZRecyclerOverlay overlay;
    View knobSlider;
    /**
     * Distance between the touch x and the header's left margin at touch-down, so a drag keeps the
     * finger at the same point on the header.
     */
    float dragOffset;
    /**
     * Window width less twice the timeline margin, in pixels.
     */
    float trackWidth;
    /**
     * Adapter position copied at bind.
     */
    int position;
    ArrayList<ImageView> thumbnails;
    LinearLayout thumbnailContainer;


    public ClipViewHolder(ClipTimelineAdapter clipTimelineAdapter, View view, Context context) {
        super(view);
        adapter = clipTimelineAdapter;

        containerView = view;
        parentContainer = itemView.findViewById(R.id.parent_container);
        parentMain = itemView.findViewById(R.id.parent_main);
        parentContainer.setOnClickListener(adapter.headerClickListener);
        cutHeader = (FrameLayout) itemView.findViewById(R.id.cut_header);
        cutButton = (ImageView) itemView.findViewById(R.id.cut_button);
        cutButton.setImageDrawable(StateDrawables.createTriStateDrawable(context, R.drawable.cut_deactive,
                R.drawable.cut_deactive, R.drawable.cut_active));
        cutButton.setBackground(StateDrawables.createTriStateDrawable(context, R.drawable.circle_deactive,
                R.drawable.circle_deactive, R.drawable.circle_active));
        deleteLeftButton = (ImageButton) itemView.findViewById(R.id.delete_clip_left);
        deleteRightButton = (ImageButton) itemView.findViewById(R.id.delete_clip_right);
        deleteRightButton.setOnClickListener(adapter.deleteClickListener);
        deleteLeftButton.setOnClickListener(adapter.deleteClickListener);
        // Unselected means no open cut.
        cutButton.setSelected(false);
        knobSlider = itemView.findViewById(R.id.knob_slider);
        deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
        thumbnailContainer = (LinearLayout)itemView.findViewById(R.id.thumbnail_container);
        deleteButton.setBackground(StateDrawables.createTriStateDrawable(context, R.drawable.circle_active,
                R.drawable.circle_deactive, R.drawable.circle_deactive));
        overlay = (DZRecyclerOverlay) itemView.findViewById(R.id.overlay);
        thumbnails = new ArrayList<>();
        fillThumbnails(context);
        cutHeader.setOnTouchListener(clipTimelineAdapter.touchListener);
        // Used by the adapter when it turns the header margin into cutPercent.
        margin = context.getResources().getDimension(R.dimen.clip_margin);
    }

    private void addThumbnail(int position, Context context) {
        //setting up thumbnail view
        android.widget.ImageView view = new android.widget.ImageView(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (int)context.getResources().getDimension(R.dimen.margin_cut_time_single_image),
                (int)context.getResources().getDimension(R.dimen.margin_cut_time_single_image));

        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        view.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(linearLayoutParams);

        thumbnails.add(view);
        thumbnailContainer.addView(view);
    }

    /**
     * Image views are added until they cover trackWidth, rounding up: trackWidth 1000 with
     * 96-pixel images gives 10 views and a remainder of 40, so 11.
     */
    private void fillThumbnails(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // These metrics give the app window's size, so the track width follows the window size.
        display.getMetrics(metrics);
        trackWidth = metrics.widthPixels -
                (int) (context.getResources().
                        getDimension(R.dimen.margin_cut_timeline) * 2);
        int numThumbnails = (int) (trackWidth / context.getResources().
                getDimension(R.dimen.margin_cut_time_single_image));
        if ((trackWidth % context.getResources().getDimension(R.dimen.margin_cut_time_single_image)) != 0) {
            numThumbnails += 1;
        }
        for (int i = 0; i < numThumbnails; i++) {
            addThumbnail(i, context);
        }
    }

    @Override
    public View getSwipeableContainerView() {
        // Only parentMain slides when the row is swiped.
        return parentMain;
    }
}
