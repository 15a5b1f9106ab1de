/*
 * Starts reversing a video when its view is clicked. A progress dialog stays up until
 * ReverseListener reports the outcome.
 */
package com.fennezo.editor.videostar_framework.test;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import com.fennezo.editor.videostar_framework.api.DownloadManager;

class ReverseClick implements View.OnClickListener
{
	final VZTestEditActivity activity;

	ReverseClick(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Stored on the activity so that ReverseCancelClick can reach this same reverser.
		activity.editorState = DownloadManager.createReverser();
	
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Reversing your movie...");
		// The Back key cannot close the dialog; the Cancel button or a result task dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
			new ReverseCancelClick(this));
		progressDialog.show();

		// The listener is attached before load is called, so it is in place for whatever result
		// load reports.
		activity.editorState.setListener(new ReverseListener(this, progressDialog));

		activity.editorState.load(
			Environment.getExternalStorageDirectory() + "/test.mp4",
			Environment.getExternalStorageDirectory() + "/reversed.mp4");
	}
}
