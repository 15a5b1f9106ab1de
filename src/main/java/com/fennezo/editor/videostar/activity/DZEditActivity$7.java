/*
 * Click listener whose only effect is a short "Hang on..." toast, built with the activity's base
 * context.
 */
package com.fennezo.editor.videostar.activity;

import android.view.View;
import android.widget.Toast;

class DZEditActivity$7
  implements View.OnClickListener
{
  final DZEditActivity activity;
  
  DZEditActivity$7(DZEditActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    Toast.makeText(activity.getBaseContext(), "Hang on...", Toast.LENGTH_SHORT).show();
  }
}
