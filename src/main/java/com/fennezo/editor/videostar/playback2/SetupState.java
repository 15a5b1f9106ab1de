/*
 * Loading state. initialize prepares the engine, and the setup report moves to PauseState before
 * notifying onPlayerSetUp and didPlayerLoad. A decoder error is reported as a failed load.
 */
package com.fennezo.editor.videostar.playback2;

public class SetupState extends PlayerState
{

	static final String setupTag = StopState.class.getSimpleName();

	public SetupState(PlaybackStateMachine controller) {
		super(controller);

		controller.host.getPlaybackEngine().setStateListener(this);
	}

	@Override
	public void onExit(PlayerState next) {

	}

	@Override
	public boolean previewVideoFrame(long position,boolean pause) {
		super.logState(setupTag+" previewVideoFrame",true);
		return super.previewVideoFrame(position,pause);
	}

	@Override
	public void initialize() {
		controller.host.getPlaybackEngine().prepare();
	}

	@Override
	public void onErrorFromDecoder(String message) {
		controller.callback.didPlayerLoadWithError();
	}

	/**
	 * Pause reports during setup are only logged, so the base diagnostic trace is not printed.
	 */
	@Override
	public void onMediaPaused() {

		super.log(setupTag + " media paused");
	}

	@Override
	public void onPlayerSetUp() {

		controller.setState(new PauseState(controller));
		controller.callback.onPlayerSetUp();
		controller.callback.didPlayerLoad();


	}
}
