package com.fennezo.editor.videostar.adapters;

public interface OnItemsChangedListener {

	/**
	 * Reports the band of the grid on screen, from visibleTop to visibleBottom in pixels.
	 */
	void onVisibleRangeChanged(int visibleTop, int visibleBottom);

	void onGridShapeChanged(int rowCount, int columnCount, boolean showLabels, boolean landscape);
}
