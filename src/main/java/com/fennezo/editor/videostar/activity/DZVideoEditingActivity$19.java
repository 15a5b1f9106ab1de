package com.fennezo.editor.videostar.activity;

import android.os.Handler;

class DZVideoEditingActivity$19 implements Runnable {
   final DZVideoEditingActivity this$0;
   final Handler val$handler;

   DZVideoEditingActivity$19(DZVideoEditingActivity activity, Handler handler) {
      this.this$0 = activity;
      this.val$handler = handler;
   }

   public void run() {
      // While mLiveVideoCaptureFragment is still null the run does nothing at all.
      if(this.this$0.mLiveVideoCaptureFragment != null) {
         this.val$handler.removeCallbacks(this);
      }

   }
}
