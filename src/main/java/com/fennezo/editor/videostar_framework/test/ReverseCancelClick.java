/*
 * Handles the Cancel button of the reverse dialog. It cancels the reverser held in the activity's
 * editorState and skips the call when none is set.
 */
package com.fennezo.editor.videostar_framework.test;

import android.content.DialogInterface;

class ReverseCancelClick implements DialogInterface.OnClickListener
{
	final ReverseClick parent;
	
	ReverseCancelClick(ReverseClick parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if( parent.activity.editorState != null )
			parent.activity.editorState.cancel();
	}
}
