/*
 * Callback that receives the name string of a tapped share-tab icon.
 */
package com.fennezo.editor.videostar.adapters;

public interface OnShareTabSelectedListener {
	void onSelectingApp(String pkgName);
}
