/*
 * Handles a tap on a gallery thumbnail. On the screen named main_screen it toggles the tapped
 * cell's selection and reports the position through onSingleClick; in single-select mode it does
 * this only when the tapped position is 0. On any other screen it leaves the selection unchanged
 * and passes the cell's path, formatted duration (empty if missing), id, image view and bitmap to
 * onSelectingVideo.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {
	final int position;
	final GalleryAdapter adapter;
	final GalleryViewHolder holder;

	GalleryClickListener(GalleryAdapter adapter, GalleryViewHolder holder,
			int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		if (GalleryAdapter.screenName.equals("main_screen")) {
			if (GalleryAdapter.singleSelectMode) {
				// The position comes from the thumbnail's tag, which bindHolder sets.
				int position = (int) view.getTag();
				if (position == 0) {
					adapter.toggleSelection(position,
							adapter.videoList.get(position)
									.get("video_path").toString());
					adapter.selectionListener.onSingleClick(position);
				}
			} else {
				int pp = (int) view.getTag();
				adapter.toggleSelection(
						pp,
						adapter.videoList.get(pp).get("video_path")
								.toString());
				adapter.selectionListener.onSingleClick(pp);

			}

		} else {
			int pp = holder.getAdapterPosition();

			adapter.selectionListener
					.onSelectingVideo(
							adapter.videoList.get(pp)
									.get("video_path").toString(),
							adapter.videoList.get(position)
									.get("video_duration") == null ? ""
									: adapter.formatDuration(adapter.videoList
									.get(position)
									.get("video_duration")
									.toString()),
							adapter.videoList.get(pp)
									.get("video_id").toString(),
							holder.thumbnail, holder.thumbnailBitmap);
		}
	}

}
