/*
 * Callbacks that GalleryAdapter and its click listeners invoke: a single tap with its position,
 * any selection toggle, and the details of a picked video.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface SelectionListener {
	void onSingleClick (int position);
	void onSelectingDeselectingVideo();
	void onSelectingVideo(String path, String duration,
			String videoID, ImageView thumbnail,
			Bitmap bmp);
}
