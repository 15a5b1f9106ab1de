/*
 * Shows or hides the activity's mPurchaseCTA view. The flag, text and y position are captured when
 * this Runnable is built, so the change happens whenever it is later run.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;

class DZEditActivity$34
  implements Runnable
{
  final DZEditActivity activity;
  final boolean show;
  final String text;
  final float yPosition;
  
  DZEditActivity$34(DZEditActivity activity, boolean show, String text, float yPosition)
  {
    this.activity = activity;
    this.show = show;
    this.text = text;
    this.yPosition = yPosition;
  }
  
  @Override
  public void run()
  {
    // When showing, the text and y position are set before the view becomes visible. Hiding uses
    // GONE, which also releases the view's layout space and leaves its text and position as they
    // were.
    if (this.show)
    {
      activity.mPurchaseCTA.setText(this.text);
      activity.mPurchaseCTA.setY(this.yPosition);
      activity.mPurchaseCTA.setVisibility(View.VISIBLE);
      activity.mPurchaseCTA.requestLayout();
      return;
    }
    activity.mPurchaseCTA.setVisibility(View.GONE);
  }
}
