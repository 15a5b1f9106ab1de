/*
 * Prepares the capture fragment for exit and pauses capture, then starts the activity's circular
 * reveal with false.
 */
package com.fennezo.editor.videostar.activity;

class DZVideoEditingActivity$28 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$28(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mLiveVideoCaptureFragment.prepareForExit();
      this.this$0.mLiveVideoCaptureFragment.pauseCapture();
      this.this$0.circularRevealActivity(false);
   }
}
