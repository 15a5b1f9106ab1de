/*
 * Callback that receives the chosen ResolveInfo together with the text to share.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.pm.ResolveInfo;

public interface OnAppSelectedListener {
	void onSelectingApp(ResolveInfo info, String shareText);
}
