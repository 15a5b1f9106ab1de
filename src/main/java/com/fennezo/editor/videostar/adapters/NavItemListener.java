/*
 * Callback that NavItemClickListener calls with the label of the tapped drawer row.
 */
package com.fennezo.editor.videostar.adapters;

public interface NavItemListener {
	public void onSelectingItem(String item);
}
