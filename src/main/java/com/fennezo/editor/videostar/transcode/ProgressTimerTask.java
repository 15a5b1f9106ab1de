/*
 * Runs on the transcoder's Timer thread at each tick and pushes a progress percentage to the
 * listener. Once allSegmentsDone is set, it sends 100, then cancels and purges the timer and
 * clears the shared reference so other code sees it stopped.
 */
package com.fennezo.editor.videostar.transcode;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final TranscodeTask task;

    ProgressTimerTask(TranscodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if(!task.transcoder.allSegmentsDone) {
            // The percentage counts time already covered against the whole, e.g. (2000 + 3000) *
            // 100 / 8000 gives 62.
            int progress = (int) ((task.transcoder.lastSampleTime + task.transcoder.elapsedTime) * 100L / task.transcoder.totalDuration);

            if(task.transcoder.listener != null) {
                task.transcoder.listener.onProgress(progress);
            }
        }else {
            if(task.transcoder.listener != null) {
                task.transcoder.listener.onProgress(100);
            }
            if (task.transcoder.timer != null) {
                task.transcoder.timer.cancel();
                task.transcoder.timer.purge();
                task.transcoder.timer = null;
            }
        }
    }
}
