package com.fennezo.editor.videostar.effects;

import android.widget.TextView;

import java.util.Locale;

/**
 * Sets the text of a {@link TextView} to reflect an updated duration.
 */
public class DurationTextUpdater implements Runnable {

    /**
     * Starts at 0, so setDuration(0) on a new instance reports no change.
     */
    private long duration;
    private final TextView textView;

    public DurationTextUpdater(TextView textView) {
        this.textView = textView;
    }

    /**
     * Updates the duration to display in the TextView.  Does nothing if the time is the same
     * as the value that was already set.
     *
     * @param updatedDuration The duration to set in seconds.
     * @return True if the duration changed, false if it was already set to the value.
     */
    public boolean setDuration(long updatedDuration) {
        boolean hasUpdated;
        if (this.duration == updatedDuration) {
            hasUpdated = false;
        }
        else {
            this.duration = updatedDuration;
            hasUpdated = true;
        }
        return hasUpdated;
    }

    /**
     * Called to update the TextView.
     */
    @Override
    public void run() {
        // Example: 3725 s splits into 1 h 2 min 5 s and shows as 01:02:05; 125 s shows as 02:05.
        long seconds = this.duration;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds %= 60;
        minutes %= 60;
        CharSequence text;
        if (hours > 0) {
            // Hours do not wrap, and 02 is only a minimum width, so 100 hours prints 100:00:00.
            text = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes,
                    seconds);
        }
        else {
            // Under an hour the hours field is left out entirely.
            text = String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
        }
        // Touches the TextView, so run this on the UI thread, e.g. through View.post.
        this.textView.setText(text);
    }
}
