/*
 * Swipe listener for the filter area. An upward swipe pops up the instant effect layout and a
 * downward swipe hides it. A single tap toggles the filter layout open or closed, while left and
 * right swipes are ignored.
 */
package com.fennezo.editor.videostar.activity;

import android.content.Context;

import com.fennezo.editor.videostar.customui.OnSwipeTouchListener;

class DZVideoEditingActivity$22 extends OnSwipeTouchListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$22(DZVideoEditingActivity activity, Context context) {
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
      this.this$0.closeOrOpenFilteRLayout();
   }
}
