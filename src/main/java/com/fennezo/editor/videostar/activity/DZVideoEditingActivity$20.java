/*
 * Fades the top root layout to full opacity over 150 ms.
 */
package com.fennezo.editor.videostar.activity;

class DZVideoEditingActivity$20 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$20(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mTopRootLayout.animate().alpha(1.0F).setDuration(150L).start();
   }
}
