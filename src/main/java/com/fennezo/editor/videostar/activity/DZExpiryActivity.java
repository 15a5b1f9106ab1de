/*
 * Shows a modal expiry dialog as soon as the screen is created. The positive button opens the
 * store page and the negative one just closes the dialog. Any dismissal finishes the activity
 * through ExpiryDismissListener, so the screen never stays open without the dialog.
 */
package com.fennezo.editor.videostar.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.fennezo.editor.videostar.R;

public class DZExpiryActivity extends AppCompatActivity {
	private static final boolean VERBOSE = true;
	static final String TAG = DZExpiryActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expiry);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SaveChangesDialog);
		builder.setTitle(R.string.expiry_dialog_title);
		builder.setMessage(R.string.expiry_dialog_desc);
		builder.setPositiveButton(R.string.expiry_dialog_positive, new OpenStoreClickListener(this));
		builder.setNegativeButton(R.string.expiry_dialog_negative, new DismissClickListener(this));
		builder.setOnDismissListener(new ExpiryDismissListener(this));
		builder.create().show();
	}
}
