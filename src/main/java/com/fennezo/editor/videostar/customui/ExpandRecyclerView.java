/*
 * A RecyclerView that ignores all touch input unless touchEnabled is set. After each layout pass
 * it posts an ExpandLayoutTask, delayed by the index of the last child times 100 ms.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExpandRecyclerView extends RecyclerView {
  boolean touchEnabled = false;

  public ExpandRecyclerView(Context context) {
    this(context, null);
  }

  public ExpandRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExpandRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void layoutChild(View child, int position) {
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    if (touchEnabled) {
      return super.dispatchTouchEvent(event);
    } else {
      // Returning true claims the event without dispatching it, so neither children nor scrolling
      // receive touches.
      return true;
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The loop starts at index 1, so with fewer than two children no task is posted; with five
    // children, the task is posted once with a 400 ms delay.
    for (int i = 1; i < getChildCount(); i++) {
      View child = getChildAt(i);
      layoutChild(child, i);
      if (i == getChildCount()-1) {
          getHandler().postDelayed(new ExpandLayoutTask(this), i * 100);
      }
    }
  }
}
