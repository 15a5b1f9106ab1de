/*
 * Builds the save progress dialog on the UI thread and stores it in the SaveListener so the finish
 * and cancel tasks can dismiss it. The dialog's Cancel button is handled by CancelSaveClick.
 */
package com.fennezo.editor.videostar_framework.test;

import android.app.ProgressDialog;

class ShowSaveDialogTask implements Runnable
{
	final SaveListener parent;

	ShowSaveDialogTask(SaveListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		parent.progressDialog = new ProgressDialog(parent.host.activity);

		parent.progressDialog.setMessage("Saving your movie...");
		parent.progressDialog.setCancelable(false);
		parent.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
			new CancelSaveClick(this));
		parent.progressDialog.show();
	}
}
