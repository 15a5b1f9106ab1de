/*
 * Runs on the UI thread after a reverse ends with no error. It shows a short "Finished!" toast and
 * dismisses the progress dialog that ReverseClick created and handed to ReverseListener.
 */
package com.fennezo.editor.videostar_framework.test;

import android.content.Context;
import android.widget.Toast;

class FinishReverseToast implements Runnable
{
	final ReverseListener parent;

	FinishReverseToast(ReverseListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		Context context = parent.parent.activity.getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, "Finished!", duration);
		toast.show();

		parent.dialog.dismiss();
	}
}
