package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

/**
 * Listener for the landscape filter panel's closing animation.
 */
class DZVideoEditingActivity$12 implements AnimatorListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$12(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onAnimationCancel(Animator animator) {
   }

   public void onAnimationEnd(Animator animator) {
      // The panel and the hidden knob are only hidden once the animation finishes.
      this.this$0.mFilterLandscapeParent.setVisibility(View.INVISIBLE);
      this.this$0.mNobHiddenLandscape.setVisibility(View.INVISIBLE);
   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      // The active knob is shown transparent at the start so it can fade back in.
      this.this$0.mNobActiveLandscape.setVisibility(View.VISIBLE);
      this.this$0.mNobActiveLandscape.setAlpha(0.0F);
   }
}
