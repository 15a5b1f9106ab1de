package com.fennezo.editor.videostar.activity;

/**
 * Runnable that resets and then refreshes the activity's root view layout, in that order.
 */
class DZVideoEditingActivity$18 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$18(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mRootView.resetLayout();
      this.this$0.mRootView.refreshLayout();
   }
}
