/*
 * Runs on the UI thread when saving stops. It shows a short "Cancelled!" toast and dismisses the
 * progress dialog that ShowSaveDialogTask stored in the SaveListener.
 */
package com.fennezo.editor.videostar_framework.test;

import android.content.Context;
import android.widget.Toast;

class CancelSaveToast implements Runnable
{
	final SaveListener parent;

	CancelSaveToast(SaveListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		Context context = parent.host.activity.getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, "Cancelled!", duration);
		toast.show();

		parent.progressDialog.dismiss();
	}
}
