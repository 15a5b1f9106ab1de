/*
 * Holds the views of one theme tile and reacts to its taps and to download progress.
 * updateProgress redraws the badge and progress views from the row at position and stores the
 * value in the adapter. onClick either starts or cancels a theme download or changes the shared
 * selection. It then asks the adapter to redraw, so getView works out every tile again.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.download.DownloadRequest;
import com.fennezo.editor.videostar_framework.types.ThemeType;

import java.util.HashMap;

public class ThemeViewHolder extends CardViews implements View.OnClickListener {
	int position;

	final ThemeGridAdapter adapter;

	public ThemeViewHolder(ThemeGridAdapter adapter) {
		super(adapter);

		this.adapter = adapter;
	}

	/**
	 * Zero or less shows the indeterminate spinner. A positive value such as 40 hides the spinner
	 * and sets the ring to 40. The value is stored in the adapter only while the theme is still
	 * downloading.
	 */
	public void updateProgress(int progress) {

		HashMap<String, Object> data = adapter.items.get(this.position);

		int flavourId = (Integer)data.get("FLAVOUR_ID");

		boolean isResourceAvailable = true;
		if (data.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) data.get("RESOURCE_IS_ON_DEMAND")) {
			ThemeType type = adapter.sizeHelper.toTheme(flavourId);
			isResourceAvailable = adapter.themeLoader.isDownloaded(type);
		}

		boolean isPurchased = GateKeepClass.getInstance(adapter.context).isThemeOwned(flavourId);
		if (!isPurchased || !isResourceAvailable) {

			if (!isPurchased)
				this.itemView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
			else
				this.itemView.setBackgroundResource(R.drawable.icon_download_record_theme);

			this.itemView.setVisibility(View.VISIBLE);
		} else {
			this.itemView.setVisibility(View.GONE);
		}

		if (adapter.selectionListener.isDownloading((Integer)data.get("FLAVOUR_ID"))) {

			this.view.setVisibility(View.VISIBLE);
			if (progress <= 0) {
				this.progress.setVisibility(View.VISIBLE);
				this.circularProgress.setVisibility(View.GONE);
			} else {
				this.progress.setVisibility(View.GONE);
				this.circularProgress.setProgress(progress);
				this.circularProgress.setVisibility(View.VISIBLE);
			}

			adapter.downloadProgress = progress;

		} else {
			view.setVisibility(View.GONE);
			this.progress.setVisibility(View.GONE);
			this.circularProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {

		// This local map is the tapped row. The shared selection is RotatableGridAdapter.selectedItem.
		HashMap<String, Object> cache = this.adapter.items
				.get(this.position);

		// An on-demand theme without its files cannot be selected. A tap cancels a running
		// download or starts a new one, and the return skips the selection code below.
		if (cache.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) cache.get("RESOURCE_IS_ON_DEMAND")) {

			ThemeType type = adapter.sizeHelper.toTheme((Integer)cache.get("FLAVOUR_ID"));
			if (!adapter.themeLoader.isDownloaded(type)) {
				int flavourId = (Integer) cache.get("FLAVOUR_ID");
				if (adapter.selectionListener.isDownloading(flavourId)) {
					adapter.selectionListener.cancelDownload(flavourId);
					// Zero redraws the tile with the spinner or with the progress views hidden,
					// depending on what the listener now reports.
					updateProgress(0);
				} else {
					// Shows the spinner at once, before any progress arrives.
					progress.setVisibility(View.VISIBLE);
					DownloadRequest request = adapter.themeLoader.createDownloadRequest(type);
					adapter.selectionListener.onStartDownload(request, flavourId);
				}

				adapter.notifyDataSetChanged();
				return;
			}
		}

		// Tapping the already selected tile clears only its flag. The shared selection and the
		// listener stay unchanged.
		if (cache.containsKey("SELECTED")
				&& (Boolean) cache.get("SELECTED")) {
			cache.put("SELECTED", false);
		} else {
			// Clears the previously selected map's flag so only one map carries SELECTED true.
			if (RotatableGridAdapter.selectedItem != null)
				RotatableGridAdapter.selectedItem.put("SELECTED", false);

			cache.put("SELECTED", true);
			RotatableGridAdapter.selectedItem = cache;

			// Only this branch notifies the listener, and only after selectedItem already points
			// at the new map.
			adapter.selectionListener.onSelectingFlavour(cache);
		}

		adapter.notifyDataSetChanged();

	}
}
