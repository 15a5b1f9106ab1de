/*
 * Resumes playback only if a player fragment exists, then resumes timeline scrolling unless the
 * mode is CLIP, and updates the helper's playing flag.
 */
package com.fennezo.editor.videostar.activity;

class DZEditActivity$38
  implements Runnable
{
  final DZEditActivity activity;
  
  DZEditActivity$38(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    if (activity.mPlayerFragment != null)
    {
      activity.mPlayerFragment.resumePlayer();
      if (activity.mCurrentMode != DZEditActivity.EditMode.CLIP) {
        activity.mTimelineController.resumeScrolling();
      }
      // isPlaying is read after resumePlayer, so the helper gets the state the resume produced.
      activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
    }
  }
}
