/*
 * Callback that receives the name string of a tapped share icon.
 */
package com.fennezo.editor.videostar.adapters;

public interface OnStringSelectedListener {
	void onSelectingApp(String name);
}
