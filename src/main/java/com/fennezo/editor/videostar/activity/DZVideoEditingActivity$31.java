/*
 * Listener for the activity's circular reveal animator, with the direction fixed when it is built.
 * For direction true, capture resumes when the animation ends. For false, capture pauses at the
 * start and the activity finishes with no transition when it ends. Both end and cancel detach the
 * listeners and clear circularReveal.
 */
package com.fennezo.editor.videostar.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

class DZVideoEditingActivity$31 implements AnimatorListener {
   final DZVideoEditingActivity this$0;
   final boolean val$direction;

   DZVideoEditingActivity$31(DZVideoEditingActivity activity, boolean direction) {
      this.this$0 = activity;
      this.val$direction = direction;
   }

   /**
    * A cancel only clears the animator: it neither resumes capture nor finishes the activity.
    */
   public void onAnimationCancel(Animator animator) {
      if(this.this$0.circularReveal != null) {
         this.this$0.circularReveal.removeAllListeners();
         this.this$0.circularReveal = null;
      }

   }

   public void onAnimationEnd(Animator animator) {
      if(this.this$0.circularReveal != null) {
         this.this$0.circularReveal.removeAllListeners();
         this.this$0.circularReveal = null;
      }

      // Direction false hides the root view before finish, and overridePendingTransition(0, 0)
      // suppresses the window transition animation.
      if(this.val$direction) {
         this.this$0.mLiveVideoCaptureFragment.resumeCapture();
      } else {
         this.this$0.mRootView.setVisibility(View.INVISIBLE);
         this.this$0.finish();
         this.this$0.overridePendingTransition(0, 0);
      }

   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      if(!this.val$direction) {
         this.this$0.mLiveVideoCaptureFragment.pauseCapture();
      }

   }
}
