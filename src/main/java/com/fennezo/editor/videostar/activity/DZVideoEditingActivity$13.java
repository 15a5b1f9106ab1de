package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;

class DZVideoEditingActivity$13 implements AnimatorListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$13(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onAnimationCancel(Animator animator) {
   }

   public void onAnimationEnd(Animator animator) {
      this.this$0.nobActive.setVisibility(View.INVISIBLE);
   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      this.this$0.mFilterPortraitParent.setVisibility(View.VISIBLE);
      this.this$0.mFilterPortraitParent.setAlpha(0.0F);
      this.this$0.nobHidden.setVisibility(View.VISIBLE);
      this.this$0.nobHidden.setAlpha(0.0F);
      // The open flag is set at the start rather than the end, so it already reads true while the
      // animation runs.
      this.this$0.mInstantActionOpen = true;
      this.this$0.findViewById(R.id.border2).setBackgroundColor(AppUtils.resolveColor(this.this$0.getBaseContext(), R.color.color_background_nob));
   }
}
