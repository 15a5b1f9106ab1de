package com.fennezo.editor.videostar.activity;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Facebook share callback, registered on the share dialog of the purchase prompt
 * (DZVideoEditingActivity$21). Cancel is only logged; success and errors are ignored.
 */
class DZVideoEditingActivity$3 implements FacebookCallback<Sharer.Result> {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$3(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onCancel() {
      Log.d("facebook test", "onCancel: ");
   }

   public void onSuccess(Sharer.Result result) {
   }

   public void onError(FacebookException error) {
   }
}
