/*
 * Restart sequence. onTransitionFrom registers this state and stops the engine; a release report
 * prepares the engine again. Setup then seeks to startPosition and signals restart, and the seek
 * report moves to PauseState with didPlayerLoad.
 */
package com.fennezo.editor.videostar.playback2;

public class RestartState extends PlayerState
{

	static final String restartTag = RestartState.class.getSimpleName();

	long startPosition;

	public RestartState(PlaybackStateMachine controller, long posW) {
		super(controller);
        startPosition = posW;
        logState (restartTag + "contrsycotro ",false);
	}

	@Override
	public void onTransitionFrom(PlayerState state) {
        logState (restartTag + "didTransitionFrom ",false);
		// Registered here rather than in the constructor, as the other states do, so engine events
		// before the transition still reach the previous state.
		controller.host.getPlaybackEngine().setStateListener(this);
		controller.host.getPlaybackEngine().stop();

	}

	@Override
	public void onMediaSeek() {
        logState (restartTag + "onMediaSeek ",false);
		controller.setState(new PauseState(controller));
		controller.callback.didPlayerLoad();
	}

	@Override
	public void onPlayerReleased() {
		logState(restartTag+"onPlayerReleased ",false);
		controller.host.getPlaybackEngine().prepare();
	}

	@Override
	public void onPlayerSetUp() {
        logState (restartTag + " onPlayerSetUp "+startPosition,false);
        controller.host.getPlaybackEngine().seekTo(startPosition);
        controller.host.getPlaybackEngine().onPlayerRestart();
	}
}
