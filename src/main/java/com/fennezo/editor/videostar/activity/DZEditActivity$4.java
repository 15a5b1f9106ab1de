/*
 * Switches the activity into TEXT edit mode whenever this Runnable is run.
 */
package com.fennezo.editor.videostar.activity;

class DZEditActivity$4
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$4(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    activity.changeMode(DZEditActivity$EditMode.TEXT);
  }
}
