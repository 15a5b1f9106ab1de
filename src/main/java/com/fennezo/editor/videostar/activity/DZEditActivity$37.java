/*
 * Resizes mClipCutOverlay to the activity's stored player width and height, so the overlay covers
 * the same area as the player.
 */
package com.fennezo.editor.videostar.activity;

import android.widget.FrameLayout;

class DZEditActivity$37
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$37(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    // The cast requires the overlay's parent to be a FrameLayout. Calling setLayoutParams again
    // makes the new size take effect.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.mClipCutOverlay.getLayoutParams();
    layoutParams.width = activity.mPlayerWidth;
    layoutParams.height = activity.mPlayerHeight;
    activity.mClipCutOverlay.setLayoutParams(layoutParams);
  }
}
