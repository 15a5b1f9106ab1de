package com.fennezo.editor.videostar.adapters;

public interface OnItemsChangedListener {

	/**
	 * Reports a run of count items that starts at startIdx.
	 */
	void onItemsChanged(int startIdx, int count);

	void onItemsRangeChanged(int positionStart, int itemCount, boolean isBanner, boolean animate);
}
