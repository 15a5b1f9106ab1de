/*
 * Clears the activity's handler field. If a coach mark overlay exists, it makes the player surface
 * answer taps with a toast, toggles playback and shows the overlay on that surface.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

import com.fennezo.editor.videostar.coachmark.VerticalPosition;

class DZEditActivity$9
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$9(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    // The handler is cleared before the null check, so it is reset even when no overlay exists.
    activity.handler = null;
    if (activity.coachMarkOverlay != null)
    {
      View surfaceView = activity.mPlayerFragment.getSurfaceView();
      surfaceView.setOnClickListener(new DZEditActivity$9$1(this));
      activity.togglePlayer();
      activity.coachMarkOverlay.show(500L, surfaceView, false, " ", VerticalPosition.TOP, null, 1.0F);
    }
  }
}
