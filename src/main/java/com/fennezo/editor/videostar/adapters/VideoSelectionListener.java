/*
 * Callback for selecting a RecommendedVideo with its thumbnail and current position, and for
 * clearing that selection.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Bitmap;

import com.fennezo.editor.videostar.gallery.RecommendedVideo;

public interface VideoSelectionListener {
	void onVideoSelection(RecommendedVideo video, Bitmap thumb,
			int currentposition);

	void onVideoDeselection();
}
