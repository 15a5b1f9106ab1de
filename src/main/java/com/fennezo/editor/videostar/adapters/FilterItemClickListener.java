package com.fennezo.editor.videostar.adapters;

import android.view.View;

import com.fennezo.editor.videostar.R;

import java.util.HashMap;

/**
 * Toggles an item's SELECTED flag and keeps the selected map in the static
 * RotatableGridAdapter.selectedItem.
 */
class FilterItemClickListener implements View.OnClickListener {
	final FilterGridAdapter adapter;
	final CardViews holder;

	FilterItemClickListener(FilterGridAdapter a, CardViews v) {
		adapter = a; holder = v;
	}

	@Override
	public void onClick(View view) {
		HashMap<String, Object> hashMap = (HashMap<String, Object>) view.getTag();
		// Deselecting clears the flag, the background and the selection, and reports no effect (null).
		if (hashMap.containsKey("SELECTED") && (Boolean) hashMap.get("SELECTED")) {
			hashMap.put("SELECTED", false);
			holder.layout.setBackground(null);
			RotatableGridAdapter.selectedItem = null;
			adapter.selectionListener.onSelectingFlavour(null);
		} else {
			// The previous selection's flag is cleared before this map replaces it as the selection.
			if (RotatableGridAdapter.selectedItem != null) {
				RotatableGridAdapter.selectedItem.put("SELECTED", false);
			}
			hashMap.put("SELECTED", true);
			RotatableGridAdapter.selectedItem = hashMap;
			holder.layout.setBackgroundResource(R.drawable.white_background);
			adapter.selectionListener.onSelectingFlavour(hashMap);
		}
		// A full refresh lets getView compare every cell against the new selection.
		adapter.notifyDataSetChanged();
	}
}
