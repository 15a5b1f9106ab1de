/*
 * Hides the portrait filter panel with INVISIBLE, so it keeps its layout space; the activity posts
 * this as a runnable.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

class DZVideoEditingActivity$1 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$1(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      this.this$0.mFilterPortraitParent.setVisibility(View.INVISIBLE);
   }
}
