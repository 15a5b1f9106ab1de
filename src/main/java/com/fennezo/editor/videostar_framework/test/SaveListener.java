/*
 * Bridges save-export player events to the UI. onStart posts a task that creates and shows the
 * progress dialog, and onStopped and onCompleted post tasks that toast and then dismiss it.
 */
package com.fennezo.editor.videostar_framework.test;

import android.app.ProgressDialog;
import com.fennezo.editor.videostar_framework.media.PlayerListener;

class SaveListener implements PlayerListener
{
	/**
	 * Set by ShowSaveDialogTask rather than the constructor.
	 */
	ProgressDialog progressDialog;
	final SaveExportListener host;

	SaveListener(SaveExportListener host)
	{
		this.host = host;
	}
	
	@Override
	public void onStart()
	{
		host.activity.runOnUiThread(new ShowSaveDialogTask(this));
	}

	@Override
	public void onStopped()
	{
		host.activity.runOnUiThread(new CancelSaveToast(this));
	}

	@Override
	public void onCompleted()
	{
		host.activity.runOnUiThread(new FinishSaveToast(this));
	}
}
