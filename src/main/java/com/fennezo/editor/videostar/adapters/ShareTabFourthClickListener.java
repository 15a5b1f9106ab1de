/*
 * Click handler for the fourth icon on a share tab page. It uses the page position tag to pick
 * from lineName and ignores empty names.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class ShareTabFourthClickListener implements View.OnClickListener {
	final ShareTabPagerAdapter adapter;
	ShareTabFourthClickListener(ShareTabPagerAdapter shareTabPagerAdapter) {
		adapter = shareTabPagerAdapter;
	}

	@Override
	public void onClick(View view) {
		int pos = (int) view.getTag();
		if(!adapter.lineName[pos].equals("")) {
			String name = adapter.lineName[pos];
			adapter.listener.onSelectingApp(name);
		}
	}
}
