/*
 * Stopped state. When the engine reports its release, it moves to SetupState, whose initialize
 * prepares the engine again, and then notifies the callback. resume and stop are only flagged, and
 * restart is ignored.
 */
package com.fennezo.editor.videostar.playback2;

import android.util.Log;

public class StopState extends PlayerState
{
	static final String stopTag = StopState.class.getSimpleName();

	public StopState(PlaybackStateMachine controller) {
		super(controller);

		Log.i(tag, "constructor stop");

		controller.host.getPlaybackEngine().setStateListener(this);
	}

	@Override
	public void onExit(PlayerState next) {

	}

	@Override
	public boolean previewVideoFrame(long position,boolean Pause) {
		super.logState(stopTag+" previewVideoFrame",true);
		return super.previewVideoFrame(position,Pause);
	}

	@Override
	public void restart(long sTime) {

	}

	@Override
	public void onPlayerReleased() {
		controller.setState(new SetupState(controller));
		controller.callback.onPlayerReleased();
	}

}
