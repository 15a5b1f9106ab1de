/*
 * Click handler for a share row. It reads the position tag set in bindShareItem and passes that
 * entry and the share text to the listener.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.pm.ResolveInfo;
import android.view.View;

class ShareAppClickListener implements View.OnClickListener {
	final ShareAppAdapter adapter;
	ShareAppClickListener(ShareAppAdapter shareAppAdapter) {
		adapter = shareAppAdapter;
	}

	@Override
	public void onClick(View view) {
		int pos = (int) view.getTag();
		adapter.listener.onSelectingApp(adapter.resolveInfos.get(pos), adapter.shareText);
	}
}
