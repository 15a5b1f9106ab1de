/*
 * Removes the coach mark overlay view from the parent layout when run.
 */
package com.fennezo.editor.videostar.activity;

class DZEditActivity$6
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$6(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    activity.mParentLayout.removeView(activity.coachMarkOverlay);
  }
}
