/*
 * Reports the tapped icon's name to the adapter's listener and skips blank slots. bindItem sets
 * the tag and the position to the same index.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class ShareIconClickListener implements View.OnClickListener {
	final ShareIconAdapter owner;
	final int position;
	ShareIconClickListener(ShareIconAdapter adapter, int postion) {
		owner = adapter; this.position = postion;
	}

	@Override
	public void onClick(View view) {
		int pos = (int) view.getTag();
		if(!owner.names[position].equals("")) {
			String name = owner.names[pos];
			owner.listener.onSelectingApp(name);
		}
	}
}
