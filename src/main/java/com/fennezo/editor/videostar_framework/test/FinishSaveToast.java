/*
 * Runs on the UI thread when saving completes. It shows a short "Finished!" toast and dismisses
 * the SaveListener's progress dialog, which the task posted by onStart must already have created.
 */
package com.fennezo.editor.videostar_framework.test;

import android.content.Context;
import android.widget.Toast;

class FinishSaveToast implements Runnable
{
	final SaveListener parent;

	FinishSaveToast(SaveListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		Context context = parent.host.activity.getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, "Finished!", duration);
		toast.show();

		parent.progressDialog.dismiss();
	}
}
