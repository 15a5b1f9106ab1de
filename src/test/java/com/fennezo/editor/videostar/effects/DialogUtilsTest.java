/*
 * Shows DialogUtils' confirm dialog on a Robolectric AppCompatActivity twice and counts how often
 * its ConfirmCallback fires. The first dialog is dismissed with the negative button and the second
 * is accepted with the positive one.
 */
package com.fennezo.editor.videostar.effects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    /**
     * Incremented only by onPositiveClicked. JUnit builds a new test instance for each test, so
     * the count starts at 0.
     */
    private int confirmed;

    private AlertDialog showConfirmDialog(AppCompatActivity activity) {
        DialogUtils.showConfirmDialog(activity, android.R.string.dialog_alert_title, android.R.string.yes, android.R.string.no,
                new ConfirmCallback() {
                    @Override
                    public void onPositiveClicked() {
                        confirmed++;
                    }
                });
        // Idling the main looper lets the dialog be shown before ShadowDialog.getLatestDialog is
        // read, so the dialog returned is the one just opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmDialogCallsBackOnItsPositiveButtonOnly() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AlertDialog declined = showConfirmDialog(activity);
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles again so anything the click posts runs before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, confirmed);

        AlertDialog accepted = showConfirmDialog(activity);
        accepted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the accepted dialog raised the count, from 0 to 1.
        assertEquals(1, confirmed);
    }
}
