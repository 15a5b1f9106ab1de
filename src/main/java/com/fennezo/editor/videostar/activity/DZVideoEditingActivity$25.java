/*
 * Moves the purchase prompt back to the saved mPurchaseY before showing it, so it reappears at
 * that position.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

class DZVideoEditingActivity$25 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$25(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mPurchaseCTA.setY(this.this$0.mPurchaseY);
      this.this$0.mPurchaseCTA.setVisibility(View.VISIBLE);
   }
}
