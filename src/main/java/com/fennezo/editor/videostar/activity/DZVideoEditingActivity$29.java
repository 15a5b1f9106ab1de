/*
 * Back button click handler that passes the click on to the activity's onBackPressed.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;
import android.view.View.OnClickListener;

class DZVideoEditingActivity$29 implements OnClickListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$29(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onClick(View view) {
      this.this$0.onBackPressed();
   }
}
