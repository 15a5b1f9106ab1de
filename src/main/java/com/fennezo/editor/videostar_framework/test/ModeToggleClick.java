/*
 * Click handler that raises the activity's playbackSpeed by one and caps it at 1, then refreshes
 * the speed label. For example, 0 becomes 1, and 1 goes to 2 and is clamped back to 1.
 */
package com.fennezo.editor.videostar_framework.test;

import android.view.View;

class ModeToggleClick implements View.OnClickListener
{
	final VZTestEditActivity activity;

	ModeToggleClick(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.playbackSpeed++;
		if( activity.playbackSpeed > 1 )
			activity.playbackSpeed = 1;

		activity.updateSpeedLabel();
	}
}
