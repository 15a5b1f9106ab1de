/*
 * Reads the row position that NavDrawerAdapter.getView stored as the view's tag, and passes that
 * row's label to the adapter's listener.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class NavItemClickListener implements View.OnClickListener {

	final NavDrawerAdapter adapter;

	NavItemClickListener(NavDrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = (int) v.getTag();
		adapter.listener.onSelectingItem(adapter.items[position]);
	}

}
