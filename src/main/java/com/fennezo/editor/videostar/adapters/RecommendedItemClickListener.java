/*
 * Click handler for a recommended video cell that toggles it as the single selected cell. The
 * cell's border visibility is the selection flag: a hidden border selects the cell, hides the
 * marks of any previously selected cell and stores this cell's views on the adapter. A visible
 * border deselects it and clears the adapter's references. Each change is reported to the
 * adapter's listener when one is set.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fennezo.editor.videostar.gallery.RecommendedVideo;

class RecommendedItemClickListener implements View.OnClickListener
{
    final RecommendedVideoHolder holder;
    final RecommendedGalleryAdapter adapter;

    RecommendedItemClickListener(RecommendedGalleryAdapter adapter, RecommendedVideoHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view)
    {
        // A hidden border means the cell is not selected, so this click selects
        // it.
        if (holder.borderView.getVisibility() == View.GONE)
        {
            // Both selected views are always stored together, so a non-null card view means the
            // tick view is non-null too.
            if (adapter.selectedCardView != null)
            {
                adapter.selectedCardView.setVisibility(View.GONE);
                adapter.selectedCardView = holder.borderView;
                adapter.selectedTickView.setVisibility(View.GONE);
                adapter.selectedTickView = holder.tickView;

            }
            else
            {
                adapter.selectedCardView = holder.borderView;
                adapter.selectedTickView = holder.tickView;
            }
            holder.borderView.setVisibility(View.VISIBLE);
            holder.tickView.setVisibility(View.VISIBLE);

            if (adapter.listener != null)
            {
                Bitmap bitmap;
                // A ColorDrawable is the placeholder from binding, meaning no thumbnail has loaded
                // yet, so the listener gets a null bitmap; any other drawable is taken to be a
                // BitmapDrawable.
                if (holder.thumbnail.getDrawable() instanceof ColorDrawable)
                {
                    bitmap = null;
                }
                else
                {
                    bitmap = ((BitmapDrawable) holder.thumbnail.getDrawable()).getBitmap();
                }
                // The adapter position is read at click time, so the video passed matches the row
                // even if the list shifted after binding.
                adapter.listener.onVideoSelection(adapter.videos.get(holder.getAdapterPosition()), bitmap, holder.getAdapterPosition());
            }
        }
        else
        {
            holder.borderView.setVisibility(View.GONE);
            holder.tickView.setVisibility(View.GONE);
            adapter.selectedCardView = null;
            adapter.selectedTickView = null;
            if (adapter.listener != null)
            {
                adapter.listener.onVideoDeselection();
            }
        }
    }
}
