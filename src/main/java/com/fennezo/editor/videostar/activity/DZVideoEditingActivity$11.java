package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

/**
 * Listener for the landscape filter panel's opening animation.
 */
class DZVideoEditingActivity$11 implements AnimatorListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$11(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onAnimationCancel(Animator animator) {
   }

   public void onAnimationEnd(Animator animator) {
      // Once the panel is open, the active knob is hidden.
      this.this$0.mNobActiveLandscape.setVisibility(View.INVISIBLE);
   }

   public void onAnimationRepeat(Animator animator) {
   }

   /**
    * Panel and hidden knob start fully transparent so the animation can fade them in. Cancel does
    * nothing, so these settings remain if the animation is cancelled.
    */
   public void onAnimationStart(Animator animator) {
      this.this$0.mFilterLandscapeParent.setVisibility(View.VISIBLE);
      this.this$0.mFilterLandscapeParent.setAlpha(0.0F);
      this.this$0.mNobHiddenLandscape.setVisibility(View.VISIBLE);
      this.this$0.mNobHiddenLandscape.setAlpha(0.0F);
   }
}
