/*
 * Updates the toolbar with the elapsed recording time, read from the capture fragment, every 500
 * ms. It reposts itself on mRecordTimerHandler each time, so it only stops if something removes it
 * from that handler.
 */
package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.R;

import java.util.Locale;

class DZVideoEditingActivity$30 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$30(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      DZVideoEditingActivity activity = this.this$0;
      activity.mTimeInMilliSecond = activity.mLiveVideoCaptureFragment.getRecordingTimeMillis();
      // Example: 3,725,000 ms gives 3725 s and 62 min, shown as hours 1, minutes 2 and seconds 5.
      int totalSeconds = (int)(this.this$0.mTimeInMilliSecond / 1000L);
      int totalMinutes = totalSeconds / 60;
      int hours = totalMinutes / 60;
      this.this$0.mToolbarText.setText(String.format(Locale.getDefault(), this.this$0.getString(R.string.recording_duration_format), new Object[]{Integer.valueOf(hours), Integer.valueOf(totalMinutes % 60), Integer.valueOf(totalSeconds % 60 % 60)}));
      this.this$0.mRecordTimerHandler.postDelayed(this, 500L);
   }
}
