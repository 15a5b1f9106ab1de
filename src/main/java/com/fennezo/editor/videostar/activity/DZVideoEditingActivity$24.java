/*
 * Hides the purchase prompt with GONE, so it takes no layout space.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

class DZVideoEditingActivity$24 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$24(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mPurchaseCTA.setVisibility(View.GONE);
   }
}
