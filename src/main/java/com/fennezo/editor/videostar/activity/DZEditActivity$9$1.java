/*
 * Click listener that DZEditActivity$9 puts on the player surface. A tap only shows a short "Hang
 * on..." toast, reaching the activity through that runnable.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;
import android.widget.Toast;

class DZEditActivity$9$1
  implements View.OnClickListener
{
  final DZEditActivity$9 parent;
  
  DZEditActivity$9$1(DZEditActivity$9 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void onClick(View view)
  {
    Toast.makeText(parent.activity.getBaseContext(), "Hang on...", Toast.LENGTH_SHORT).show();
  }
}
