package wid.pub;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The indeterminate progress shown while an ad loads; one at a time.
 */
public class Loading {
    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }
}
