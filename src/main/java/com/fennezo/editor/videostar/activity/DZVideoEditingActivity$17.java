package com.fennezo.editor.videostar.activity;

/**
 * Runnable that tells the activity's mIAAdapter its data changed, so the list redraws.
 */
class DZVideoEditingActivity$17 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$17(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mIAAdapter.notifyDataSetChanged();
   }
}
