/*
 * Click handler that calls play on the activity's editor; it keeps no state beyond the activity
 * reference.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class StopButtonClick implements View.OnClickListener
{
	final VZTestEditActivity activity;

	StopButtonClick(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.editor.play();
	}
}
