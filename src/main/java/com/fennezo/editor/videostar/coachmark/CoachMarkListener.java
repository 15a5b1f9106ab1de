/*
 * Callback that CoachMarkManager implements to learn that a mark disappeared, receiving its id and
 * its extra key.
 */
package com.fennezo.editor.videostar.coachmark;

import android.content.Context;

public interface CoachMarkListener {
    public void coachMarkDidDisappeared(Context context, String coachMarkId, String extra);
}
