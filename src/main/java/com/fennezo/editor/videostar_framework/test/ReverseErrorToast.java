/*
 * Runs on the UI thread when a reverse ends with an error code. It shows "Cancelled!" for
 * VZCancelledOperation and "Unknown Error!" for any other code, then dismisses the reverse dialog
 * in either case.
 */
package com.fennezo.editor.videostar_framework.test;

import android.widget.Toast;
import com.fennezo.editor.videostar_framework.types.EffectFilter;

class ReverseErrorToast implements Runnable
{
	final ReverseListener parent;
	final EffectFilter error;

	ReverseErrorToast(ReverseListener parent, EffectFilter error)
	{
		this.parent = parent;
		this.error = error;
	}

	@Override
	public void run()
	{
		if( error == EffectFilter.VZCancelledOperation )
			Toast.makeText(parent.parent.activity.getApplicationContext(), "Cancelled!", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(parent.parent.activity.getApplicationContext(), "Unknown Error!", Toast.LENGTH_SHORT).show();

		parent.dialog.dismiss();
	}
}
