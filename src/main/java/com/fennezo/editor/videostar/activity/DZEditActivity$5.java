/*
 * Enters clip mode by resetting the movie's clip state and switching the timeline into clip mode,
 * then pausing or restarting the player.
 */
package com.fennezo.editor.videostar.activity;

class DZEditActivity$5
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$5(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    DZDazzleApplication.getMovie().resetClipState();
    activity.mTimelineController.enterClipMode();
    // While playing, mEnterClip is set before pausing. A stopped player is restarted instead.
    if (activity.isPlaying())
    {
      activity.mEnterClip = true;
      activity.mPlayerFragment.pausePlayer();
      return;
    }
    activity.mPlayerFragment.restartPlayer();
  }
}
