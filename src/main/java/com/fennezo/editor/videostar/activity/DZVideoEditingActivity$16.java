package com.fennezo.editor.videostar.activity;

/**
 * Runnable that calls the activity's handleBackPressed, so back handling can be posted.
 */
class DZVideoEditingActivity$16 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$16(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.handleBackPressed();
   }
}
