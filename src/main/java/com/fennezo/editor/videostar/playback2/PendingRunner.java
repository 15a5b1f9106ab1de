/*
 * Runnable posted by PendingState that runs its pause handling once the delay elapses.
 */
package com.fennezo.editor.videostar.playback2;

class PendingRunner implements Runnable {

	final PendingState owner;

	PendingRunner(PendingState owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.onMediaPaused();
	}

}
