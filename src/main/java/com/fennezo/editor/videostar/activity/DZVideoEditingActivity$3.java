package com.fennezo.editor.videostar.activity;

import android.util.Log;

/**
 * Facebook share callback. Cancel is only logged and success is ignored.
 */
class DZVideoEditingActivity$3 {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$3(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onCancel() {
      Log.d("facebook test", "onCancel: ");
   }

   public void onSuccess(Object result) {
   }
}
