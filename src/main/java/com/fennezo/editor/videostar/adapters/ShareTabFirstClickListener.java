/*
 * Click handler for the first icon on a share tab page. The page position in the tag picks the
 * name from primaryNames.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class ShareTabFirstClickListener implements View.OnClickListener {
	final ShareTabPagerAdapter adapter;
	ShareTabFirstClickListener(ShareTabPagerAdapter shareTabPagerAdapter) {
		adapter = shareTabPagerAdapter;
	}

	@Override
	public void onClick(View view) {
		int pos = (int) view.getTag();
		String name = adapter.primaryNames[pos];
		adapter.listener.onSelectingApp(name);
	}
}
