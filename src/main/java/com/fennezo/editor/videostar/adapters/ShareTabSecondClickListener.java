/*
 * Click handler for the second icon on a share tab page. The page position in the tag picks the
 * name from secondaryNames.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class ShareTabSecondClickListener implements View.OnClickListener {
	final ShareTabPagerAdapter adapter;
	ShareTabSecondClickListener(ShareTabPagerAdapter shareTabPagerAdapter) {
		adapter = shareTabPagerAdapter;
	}

	@Override
	public void onClick(View view) {
		int pos = (int) view.getTag();
		String name = adapter.secondaryNames[pos];
		adapter.listener.onSelectingApp(name);
	}
}
