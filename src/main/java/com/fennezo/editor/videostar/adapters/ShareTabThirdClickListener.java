/*
 * Click handler for the third icon on a share tab page. It uses the page position tag to pick from
 * messengerName and ignores empty names.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class ShareTabThirdClickListener implements View.OnClickListener {
	final ShareTabPagerAdapter adapter;
	ShareTabThirdClickListener(ShareTabPagerAdapter shareTabPagerAdapter) {
		adapter = shareTabPagerAdapter;
	}

	@Override
	public void onClick(View view) {
		int pos = (int) view.getTag();
		if(!adapter.messengerName[pos].equals("")) {
			String name = adapter.messengerName[pos];
			adapter.listener.onSelectingApp(name);
		}
	}
}
