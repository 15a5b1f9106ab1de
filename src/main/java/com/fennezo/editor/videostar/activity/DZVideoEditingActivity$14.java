package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;

/**
 * Listener for the portrait panel's closing animation. It reverses what the opening listener does.
 */
class DZVideoEditingActivity$14 implements AnimatorListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$14(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onAnimationCancel(Animator animator) {
   }

   /**
    * The border goes back to the record-drawer colour only after the panel is hidden.
    */
   public void onAnimationEnd(Animator animator) {
      this.this$0.mFilterPortraitParent.setVisibility(View.INVISIBLE);
      this.this$0.findViewById(R.id.border2).setBackgroundColor(AppUtils.resolveColor(this.this$0.getBaseContext(), R.color.color_drawer_record));
      this.this$0.nobHidden.setVisibility(View.INVISIBLE);
   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      // The flag is cleared at the start, so the panel counts as closed while it is still fading
      // out.
      this.this$0.mInstantActionOpen = false;
      this.this$0.nobActive.setVisibility(View.VISIBLE);
      this.this$0.nobActive.setAlpha(0.0F);
   }
}
