/*
 * Drag handler that moves the landscape filter panel horizontally by changing its FrameLayout
 * leftMargin. The panel is kept between the left and right edges of its parent, and the handler
 * consumes every touch event.
 */
package com.fennezo.editor.videostar.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

class DZVideoEditingActivity$27 implements OnTouchListener {
   /**
    * The gap between the finger's raw X and the panel's leftMargin at touch down. It keeps the
    * panel at the same offset under the finger while dragging.
    */
   private int mXDelta;
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$27(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public boolean onTouch(View view, MotionEvent event) {
      int parentWidth = ((View)this.this$0.mFilterLandscapeParent.getParent()).getWidth();
      int rawX = (int)event.getRawX();
      // The action is masked with 255; case 0 is down, 1 is up, 3 is cancel and 2 is move.
      switch(event.getAction() & 255) {
      case 0:
         FrameLayout.LayoutParams downParams = (FrameLayout.LayoutParams)this.this$0.mFilterLandscapeParent.getLayoutParams();
         this.mXDelta = rawX - downParams.leftMargin;
         view.setPressed(true);
      default:
         break;
      case 1:
      case 3:
         view.setPressed(false);
         break;
      // Example: parent 1200 px, panel 400 px, so maxLeft is 800; down at rawX 300 with leftMargin
      // 100 gives delta 200, and a move to rawX 50 gives -150, clamped to 0.
      case 2:
         FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.this$0.mFilterLandscapeParent.getLayoutParams();
         int newLeft = rawX - this.mXDelta;
         if(newLeft < 0) {
            newLeft = 0;
         }

         // keep the panel inside its parent
         int maxLeft = parentWidth - this.this$0.mFilterLandscapeParent.getWidth();
         // If the panel is wider than its parent, maxLeft is negative and this second clamp sets
         // the result.
         if(newLeft > maxLeft) {
            newLeft = maxLeft;
         }

         layoutParams.leftMargin = newLeft;
         this.this$0.mFilterLandscapeParent.setLayoutParams(layoutParams);
      }

      this.this$0.mFilterLandscapeParent.invalidate();
      return true;
   }
}
