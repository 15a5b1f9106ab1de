/*
 * Holds the views of one recommended video cell: thumbnail, square card base, selection border and
 * tick, and duration text. It only looks up these views; the adapter and the click listener fill
 * and toggle them.
 */
package com.fennezo.editor.videostar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;

public class RecommendedVideoHolder extends RecyclerView.ViewHolder
{
    ImageView thumbnail;
    FrameLayout cardBase;
    /**
     * The border's visibility doubles as the cell's selection state read by the click listener.
     */
    public ImageView borderView;
    ImageView tickView;
    TextView durationView;
    final RecommendedGalleryAdapter adapter;

    RecommendedVideoHolder(RecommendedGalleryAdapter recommendedGalleryAdapter, View view)
    {
        super(view);
        adapter = recommendedGalleryAdapter;
        thumbnail = (ImageView) view.findViewById(R.id.grid_image);
        cardBase = (FrameLayout) view.findViewById(R.id.card_base);
        borderView = (ImageView) view.findViewById(R.id.thumbnail_border);
        tickView = (ImageView) view.findViewById(R.id.selection_tick);
        durationView = (TextView) view.findViewById(R.id.duration);
    }
}
