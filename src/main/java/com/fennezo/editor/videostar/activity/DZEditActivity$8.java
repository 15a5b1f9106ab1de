/*
 * Shows an onboarding coach mark over the player fragment view at the captured index, using the
 * add-pulse-effects string.
 */
package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.coachmark.ArrowStyle;
import com.fennezo.editor.videostar.coachmark.OverlayAlignment;

class DZEditActivity$8
  implements Runnable
{
  final DZEditActivity activity;
  final int position;
  
  DZEditActivity$8(DZEditActivity activity, int position)
  {
    this.activity = activity;
    this.position = position;
  }
  
  @Override
  public void run()
  {
    // The handler field is cleared and playback toggled before the overlay appears. The overlay
    // uses a bottom-down arrow and center alignment.
    activity.handler = null;
    activity.togglePlayer();
    activity.coachMarkOverlay.show(300L, activity.playerFragment.getViewAtIndex(position), true, activity.getString(R.string.onboarding_edit_add_pulse_effects_text), ArrowStyle.BOTTOM_DOWN, 1.2F, OverlayAlignment.CENTER);
  }
}
