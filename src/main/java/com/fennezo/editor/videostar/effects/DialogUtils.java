/*
 * Static helpers that build and show the app's toasts and dialogs, most of them AlertDialogs
 * styled with SaveChangesDialog. The two-button helpers resolve string resources and funnel into
 * showTwoButtonDialog or showTwoButtonCancelableDialog, where ConfirmClickListener,
 * NoOpDialogClickListener and ConfirmCancelListener route button presses and cancels to
 * ConfirmCallback objects. One static ProgressDialog is shared by showProgressDialog and
 * dismissProgressDialog, so at most one spinner shown through this class is tracked at a time, and
 * each show is meant to be paired with a dismiss.
 */
package com.fennezo.editor.videostar.effects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;

public class DialogUtils {
    /**
     * The one progress dialog this class tracks; null before the first show and after a dismiss of
     * a showing dialog.
     */
    private static ProgressDialog progressDialog = null;

    // dismiss progress dialog
    public static void dismissProgressDialog() {
        // Does nothing when no dialog is tracked or it is not showing; the reference is cleared
        // even when dismiss throws, so the next show builds a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    public static void showProgressDialog(Activity activity, final int messageId) {
        // A call while a dialog is already showing is ignored, so repeated requests never stack
        // spinners and the first message stays on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // A null activity shows nothing and leaves any earlier, hidden dialog reference in place.
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(messageId));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Neither back presses nor outside touches close the spinner; only
            // dismissProgressDialog does.
            progressDialog.setCancelable(false);
            try {
                // show throws BadTokenException when the activity's window token is no longer
                // valid; it is only logged, and the unshown dialog stays referenced until a later
                // show replaces it.
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Context context, final int messageId) {
        // Unlike showProgressDialog, there is no null check: context must be non-null because
        // getString is called on it.
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public static void showConfirmDialog(Context context, final int messageId,
                                         final int yesId, final int noId, ConfirmCallback callback) {
        // Resolves all three string resources before delegating; the callback runs only for the
        // positive button, the negative one just closes the dialog.
        showTwoButtonDialog(context, context.getString(messageId), context.getString(yesId), context.getString(noId), callback);
    }

    public static void showOkCancelDialog(Context context, final int messageId, ConfirmCallback callback) {
        // Same as showConfirmDialog, with the app's own ok and cancel strings as button labels.
        showTwoButtonDialog(context, context.getString(messageId), context.getString(R.string.ok), context.getString(R.string.cancel), callback);
    }

    public static void showOkCancelWithCancelDialog(Context context, final int messageId,
                                                    ConfirmCallback callbackOk, ConfirmCallback callbackCancel) {
        // The cancel callback serves both the Cancel button and a back or outside-touch cancel.
        showTwoButtonCancelableDialog(context, context.getString(messageId), context.getString(R.string.ok), context.getString(R.string.cancel), callbackOk, callbackCancel);
    }

    public static void showRetryDialog(Context context, String message, ConfirmCallback callbackRetry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        builder.setMessage(message);

        // Retry calls the callback; Cancel only closes the dialog.
        builder.setPositiveButton(R.string.retry, new ConfirmClickListener(callbackRetry));
        builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new NoOpDialogClickListener());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton is called after show because an AlertDialog creates its buttons when shown;
        // before that it returns null.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.save_changes_dialog_button_text_positive_color));
    }

    public static void showColoredConfirmDialog(Context context, String title, String message, int positiveButtonColor, ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(callback));
        builder.setCancelable(false);
        builder.setOnCancelListener(new ConfirmCancelListener(callback));

        AlertDialog dialog = builder.create();
        dialog.show();

        // Get the alert dialog buttons reference
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // A value of -1 leaves the button in its theme color.
        if (positiveButtonColor != -1) {
            positiveButton.setTextColor(positiveButtonColor);
        }
    }

    public static void showNoNetDialog(Context context, String title, String message, NoNetListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // Only pressing OK calls onNoNetAvailable; closing the dialog by back or outside touch
        // does not.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new NoNetClickListener(listener));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


        // As in showMessageDialog, coloring waits until after show so the button exists.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.save_changes_dialog_button_text_positive_color));
    }

    public static void showTwoButtonDialog(Context context, String message, String positiveButtonText, String negativeButtonText, ConfirmCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        builder.setMessage(message);

        builder.setPositiveButton(positiveButtonText, new ConfirmClickListener((callback)));
        // Handle Cancel button click
        builder.setNegativeButton(negativeButtonText, new NoOpDialogClickListener());

        AlertDialog dialog = builder.create();
        // ShowColorListener is attached before show so it runs once the dialog and its buttons
        // exist.
        dialog.setOnShowListener(new ShowColorListener(context));

        dialog.show();

    }


    public static void showTwoButtonCancelableDialog(Context context, String message, String positiveButtonText, String negativeButtonText,
                                                     ConfirmCallback callbackOk, ConfirmCallback callbackCancel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);

        builder.setMessage(message);
        // Handle Positive button click
        builder.setPositiveButton(positiveButtonText, new ConfirmClickListener(callbackOk));
        // Handle Cancel button click
        builder.setNegativeButton(negativeButtonText, new ConfirmClickListener(callbackCancel));

        //Create the alert dialog using builder class
        final AlertDialog dialog = builder.create();
        // Same show-time coloring as showTwoButtonDialog; callbackCancel is also wired to the
        // cancel listener below, so it runs for the Cancel button and for back or outside-touch
        // cancels alike.
        dialog.setOnShowListener(new ShowColorListener(context));

        //Set on cancel listener
        dialog.setOnCancelListener(new ConfirmCancelListener(callbackCancel));
        // Show the alert dialog
        dialog.show();

    }

    public static void showDismissableDialog(Context context, String message, ConfirmCallback dismissCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        builder.setMessage(message);
        builder.setCancelable(true);

        DialogInterface.OnClickListener mListener = new NoOpDialogClickListener();
        builder.setPositiveButton(android.R.string.ok, mListener);

        // Set up the dialog to invoke a callback on dismiss
        DialogInterface.OnDismissListener mOnDismiss = new DismissListener(dismissCallback);
        // A dismiss listener fires on every close path, OK, back or outside touch, so the listener
        // built from dismissCallback hears whichever one closes the dialog.
        builder.setOnDismissListener(mOnDismiss);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showInfoDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SaveChangesDialog);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // Cancelable, so back presses and outside touches close it just as OK does.
        alertDialogBuilder.setCancelable(true);

        // OK button
        DialogInterface.OnClickListener dialogClickListener = new NoOpDialogClickListener();
        alertDialogBuilder.setPositiveButton(android.R.string.ok, dialogClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
