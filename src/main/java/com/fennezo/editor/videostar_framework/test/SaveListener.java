package com.fennezo.editor.videostar_framework.test;

import android.app.ProgressDialog;
import com.fennezo.editor.videostar_framework.engine.PlayerListener;

class SaveListener implements PlayerListener
{
	ProgressDialog progressDialog;
	final EditHost host;

	SaveListener(EditHost host)
	{
		this.host = host;
	}
	
	@Override
	public void onStarted()
	{
		// Each callback posts its dialog or toast work through runOnUiThread, because Android
		// views must be touched on the UI thread.
		host.activity.runOnUiThread(new ShowSaveDialogTask(this));
	}

	@Override
	public void onCancelled()
	{
		host.activity.runOnUiThread(new CancelSaveToast(this));
	}

	@Override
	public void onFinished()
	{
		host.activity.runOnUiThread(new FinishSaveToast(this));
	}
}
