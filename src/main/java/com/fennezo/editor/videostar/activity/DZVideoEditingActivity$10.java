package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;

class DZVideoEditingActivity$10 implements Runnable {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$10(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void run() {
      CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.filterFlavourIndicatorIdentifier, this.this$0);
      // Nulling the field after showing lets the activity tell that no coach mark runnable is
      // still waiting.
      this.this$0.coachMarkHandler = null;
   }
}
