/*
 * Copies the player fragment's isPlaying result into the current fragment helper, read when run
 * rather than when constructed.
 */
package com.fennezo.editor.videostar.activity;

class DZEditActivity$36
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$36(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
  }
}
