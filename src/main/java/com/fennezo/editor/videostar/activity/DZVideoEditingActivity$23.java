/*
 * Swipe listener where an upward swipe pops up the instant effect layout and a downward swipe
 * hides it. Unlike the filter-area listener, taps and horizontal swipes do nothing.
 */
package com.fennezo.editor.videostar.activity;

import android.content.Context;

import com.fennezo.editor.videostar.customui.OnSwipeTouchListener;

class DZVideoEditingActivity$23 extends OnSwipeTouchListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$23(DZVideoEditingActivity activity, Context context) {
      super(context);
      this.this$0 = activity;
   }

   public void onSwipeBottom() {
      this.this$0.hideInstantEffectLayout();
   }

   public void onSwipeLeft() {
   }

   public void onSwipeRight() {
   }

   public void onSwipeTop() {
      this.this$0.popupInstantEffectLayout();
   }

   public void singleTap() {
   }
}
