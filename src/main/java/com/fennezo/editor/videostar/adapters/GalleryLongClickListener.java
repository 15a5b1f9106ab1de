/*
 * Makes a long press on a thumbnail pass the cell's path, its formatted duration or an empty
 * string, its id, the image view and the bitmap to the adapter's
 * SelectionListener.onSelectingVideo.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class GalleryLongClickListener implements View.OnLongClickListener {
	final int position;
	final GalleryAdapter adapter;
	final GalleryViewHolder holder;

	GalleryLongClickListener(GalleryAdapter adapter, GalleryViewHolder holder,
			int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View view) {
		int pp = holder.getAdapterPosition();

		adapter.selectionListener
				.onSelectingVideo(
						adapter.videoList.get(pp)
								.get("video_path").toString(),
						adapter.videoList.get(position)
								.get("video_duration") == null ? ""
								: adapter.formatDuration(adapter.videoList.get(position)
								.get("video_duration").toString()),
						adapter.videoList.get(pp).get("video_id")
								.toString(), holder.thumbnail,
						holder.thumbnailBitmap);

		// Returning false leaves the long press unconsumed, so Android may still deliver the
		// normal click when the finger lifts.
		return false;
	}

}
