package com.fennezo.editor.videostar.activity;

import com.fennezo.editor.videostar.effects.DialogHelper;
import com.fennezo.editor.videostar.effects.MemoryErrorListener;

/**
 * Recording is stopped before the disk-full dialog appears, so nothing more is written.
 */
class DZVideoEditingActivity$15 implements MemoryErrorListener {
   final DZVideoEditingActivity this$0;

   DZVideoEditingActivity$15(DZVideoEditingActivity activity) {
      this.this$0 = activity;
   }

   public void onMemoryError() {
      this.this$0.stopRecording();
      DialogHelper.showDiskFullDialog(this.this$0);
   }
}
