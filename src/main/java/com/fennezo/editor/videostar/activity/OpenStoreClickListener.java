/*
 * Positive-button handler for the expiry dialog. It opens the store link from string resources
 * with an ACTION_VIEW intent, then dismisses the dialog, which finishes the activity through
 * ExpiryDismissListener.
 */
package com.fennezo.editor.videostar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fennezo.editor.videostar.R;

class OpenStoreClickListener implements DialogInterface.OnClickListener {
    final DZExpiryActivity activity;

    OpenStoreClickListener(DZExpiryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.vizmato_store_link)));
        activity.startActivity(i);
        dialog.dismiss();
    }
}
