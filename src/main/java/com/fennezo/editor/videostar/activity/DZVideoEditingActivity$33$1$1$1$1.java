/*
 * Hides the activity's exposure arc if it exists. It reaches the activity through four enclosing
 * instances, this$4.this$3.this$2.this$1.this$0.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

class DZVideoEditingActivity$33$1$1$1$1 implements Runnable {
   final DZVideoEditingActivity$33$1$1$1 this$4;

   DZVideoEditingActivity$33$1$1$1$1(DZVideoEditingActivity$33$1$1$1 outer) {
      this.this$4 = outer;
   }

   public void run() {
      if(this.this$4.this$3.this$2.this$1.this$0.mExposureArc != null) {
         this.this$4.this$3.this$2.this$1.this$0.mExposureArc.setVisibility(View.INVISIBLE);
      }

   }
}
