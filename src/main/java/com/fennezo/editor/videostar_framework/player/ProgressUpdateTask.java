package com.fennezo.editor.videostar_framework.player;

import java.util.TimerTask;

/**
 * Timer task that setProgressListener schedules to send the position in whole seconds to the
 * progress listener on every tick, even during seeks.
 */
class ProgressUpdateTask extends TimerTask {
	final PlayerFragment player;
	
	ProgressUpdateTask(PlayerFragment player) {
		this.player = player;
	}
	
	@Override
	public void run() {
		if (player.progressListener != null) {
			player.progressListener.onProgress(player.getPositionSeconds());
		}
	}
}
