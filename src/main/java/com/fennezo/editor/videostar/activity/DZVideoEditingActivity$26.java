/*
 * Drag handler that moves the portrait filter panel vertically by changing its FrameLayout
 * topMargin. The panel is kept between the top and bottom of its parent, and the handler consumes
 * every touch event.
 */
package com.fennezo.editor.videostar.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

class DZVideoEditingActivity$26 implements OnTouchListener {
   /**
    * The gap between the finger's raw Y and the panel's topMargin at touch down. It keeps the
    * panel at the same offset under the finger while dragging.
    */
   private int mYDelta;
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$26(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public boolean onTouch(View view, MotionEvent event) {
      int parentHeight = ((View)this.this$0.mFilterPortraitParent.getParent()).getHeight();
      int rawY = (int)event.getRawY();
      // The action is masked with 255; case 0 is down, 1 is up, 3 is cancel and 2 is move.
      switch(event.getAction() & 255) {
      // After recording the delta, down falls through to default and breaks.
      case 0:
         FrameLayout.LayoutParams downParams = (FrameLayout.LayoutParams)this.this$0.mFilterPortraitParent.getLayoutParams();
         this.mYDelta = rawY - downParams.topMargin;
         view.setPressed(true);
      default:
         break;
      case 1:
      case 3:
         view.setPressed(false);
         break;
      // Example: parent 1000 px, panel 300 px, so maxTop is 700; down at rawY 500 with topMargin
      // 200 gives delta 300, and a move to rawY 1100 gives 800, clamped to 700.
      case 2:
         FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.this$0.mFilterPortraitParent.getLayoutParams();
         int newTop = rawY - this.mYDelta;
         if(newTop < 0) {
            newTop = 0;
         }

         // keep the panel inside its parent
         int maxTop = parentHeight - this.this$0.mFilterPortraitParent.getHeight();
         // If the panel is taller than its parent, maxTop is negative and this second clamp sets
         // the result.
         if(newTop > maxTop) {
            newTop = maxTop;
         }

         layoutParams.topMargin = newTop;
         this.this$0.mFilterPortraitParent.setLayoutParams(layoutParams);
      }

      this.this$0.mFilterPortraitParent.invalidate();
      return true;
   }
}
