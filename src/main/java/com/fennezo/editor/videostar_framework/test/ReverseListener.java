/*
 * Receives the reverser's callbacks; onProgress takes no action. onError treats VZNoError as
 * success and routes any other code to ReverseErrorToast.
 */
package com.fennezo.editor.videostar_framework.test;

import android.app.ProgressDialog;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.callback.ErrorListener;

class ReverseListener implements ErrorListener
{
	final ReverseClick parent;
	final ProgressDialog dialog;

	ReverseListener(ReverseClick parent, ProgressDialog dialog)
	{
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onProgress(int timeMS)
	{
	}

	@Override
	public void onError(EffectFilter errorCode)
	{
		// Both outcomes go through runOnUiThread, so the toast and the dialog dismissal run on the
		// UI thread.
		if( errorCode == EffectFilter.VZNoError )
			parent.activity.runOnUiThread(new FinishReverseToast(this));
		else
			parent.activity.runOnUiThread(new ReverseErrorToast(this, errorCode));
	}
}
