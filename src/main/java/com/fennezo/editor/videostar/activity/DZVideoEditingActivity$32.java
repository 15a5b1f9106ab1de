/*
 * Chains the first-run coach marks: after the filter flavour indicator it shows the music button
 * mark, and after the music button it shows the start recording mark. It acts only when
 * currentPage is 1 and no recording is running.
 */
package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.coachmark.CoachMarkKeys;
import com.fennezo.editor.videostar.coachmark.CoachMarkManager;

class DZVideoEditingActivity$32 implements Runnable {
   final DZVideoEditingActivity this$0;
   final String val$coachMarkStory;

   DZVideoEditingActivity$32(DZVideoEditingActivity activity, String coachMarkStory) {
      this.this$0 = activity;
      this.val$coachMarkStory = coachMarkStory;
   }

   public void run() {
      if(this.this$0.currentPage == 1) {
         // A null story, or any story other than the two handled, shows nothing.
         if(this.val$coachMarkStory != null && !this.this$0.isRecording) {
            if(this.val$coachMarkStory.equals(CoachMarkKeys.filterFlavourIndicatorIdentifier)) {
               CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.musicButtonIdentifier, this.this$0);
            } else if(this.val$coachMarkStory.equals(CoachMarkKeys.musicButtonIdentifier) && !this.this$0.isRecording) {
               CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.startRecordingIdentifier, this.this$0);
            }
         }

      }
   }
}
