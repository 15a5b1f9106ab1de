/*
 * Hides the filter root layout with GONE, so it gives up its space in the layout.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

class DZVideoEditingActivity$2 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$2(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mFilterRootLayout.setVisibility(View.GONE);
   }
}
