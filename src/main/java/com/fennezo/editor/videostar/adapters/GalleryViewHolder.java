/*
 * Holds the views of one gallery_card cell, found once by id when GalleryAdapter.createHolder
 * builds the holder. This lets bindHolder and the click listeners reach the views without further
 * lookups. thumbnailBitmap keeps the bitmap that bindHolder last got for the cell, or null, and
 * the click listeners pass it on together with the image view.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;

public class GalleryViewHolder extends RecyclerView.ViewHolder {
	final GalleryAdapter adapter;
	ImageView thumbnail, thumbnailBorder, selectedOverlay, selectionTick;
	TextView duration;
	TextView selectCount, noThumbnailText;
	LinearLayout noThumbnailLayout;
	FrameLayout cardLayout, cardBase;
	/**
	 * Null until a thumbnail is cached for the bound path; reassigned on every bind.
	 */
	Bitmap thumbnailBitmap = null;

	GalleryViewHolder(GalleryAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		noThumbnailLayout = (LinearLayout) itemView
				.findViewById(R.id.no_thumbnail_layout);
		selectCount = (TextView) itemView.findViewById(R.id.select_count);
		noThumbnailText = (TextView) itemView.findViewById(R.id.no_thumbnail_text);
		thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_img);
		cardBase = (FrameLayout) itemView.findViewById(R.id.card_base);
		thumbnailBorder = (ImageView) itemView
				.findViewById(R.id.thumbnail_border);
		duration = (TextView) itemView.findViewById(R.id.duration);
		selectedOverlay = (ImageView) itemView
				.findViewById(R.id.selectedOverlay);
		cardLayout = (FrameLayout) itemView.findViewById(R.id.gallery_card_layout);
		selectionTick = (ImageView) itemView.findViewById(R.id.selection_tick);

	}
	
}
