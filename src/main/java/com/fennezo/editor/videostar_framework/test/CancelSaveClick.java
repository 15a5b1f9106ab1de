/*
 * Handles the Cancel button of the save dialog. It walks from the dialog task up to the activity
 * and stops its exportTask, skipping the call when none is set.
 */
package com.fennezo.editor.videostar_framework.test;

import android.content.DialogInterface;

class CancelSaveClick implements DialogInterface.OnClickListener
{
	final ShowSaveDialogTask parent;

	CancelSaveClick(ShowSaveDialogTask parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if( parent.parent.host.activity.exportTask != null )
			parent.parent.host.activity.exportTask.stop();
	}
}
