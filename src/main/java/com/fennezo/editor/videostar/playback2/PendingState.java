/*
 * Transitional state entered after PlayingState asks the engine to pause. It records at most one
 * seek, preview, delete or reposition command, with each call replacing the last, and only logs
 * resume, pause and stop. It leaves for PauseState when the engine reports the pause or, failing
 * that, when the 100 ms fallback posted on the main looper by the constructor runs.
 */
package com.fennezo.editor.videostar.playback2;

import android.os.Handler;
import android.os.Looper;

public class PendingState extends PlayerState
{
	static final String pendingTag = PendingState.class.getSimpleName();

	Runnable pendingRunnable = new PendingRunner(this);

	final Handler handler = new Handler(Looper.getMainLooper());

	public PendingCommand pending;

	public PendingState(PlaybackStateMachine controller) {
		super(controller);

		handler.postDelayed(pendingRunnable, 100);
		super.logState(pendingTag + "constructor",false);

        controller.host.getPlaybackEngine().setStateListener(this);
    }

	@Override
	public boolean previewVideoFrame(long position,boolean pause) {
		pending=new PendingCommand(2);
		pending.setPosition(position);
		return false;
	}

	@Override
	public void resume() {
		super.log(pendingTag + "resume called");
	}

	@Override
	public void pause() {
		super.log(pendingTag + " pause called");
	}

	@Override
	public void stop() {
		super.log(pendingTag + " stop called");
	}

	@Override
	public void seek(long position) {
		pending=new PendingCommand(0);
		pending.setPosition(position);
	}
	
	@Override
	public void deleteClip(int position) {
		pending=new PendingCommand(3);
		pending.setClipIndex(position);
	}
	
	@Override
	public void repositionClip(int fromIndex, int toIndex) {
		pending=new PendingCommand(1);
		pending.setRange(fromIndex, toIndex);
	}

	@Override
	public void onMediaPaused() {
		super.logState(pendingTag + ": media paused changes state ",false);
        controller.callback.didPlayerPause();
		// Removing the fallback prevents a second onMediaPaused when the engine report arrives
		// first.
		handler.removeCallbacks(pendingRunnable);
		controller.setState(new PauseState(controller));
        controller.callback.onMediaPaused();
		// Cleared only after setState, so the queued command can still be read when
		// PauseState.onTransitionFrom receives this state.
		pending=null;
	}

	@Override
	public void onUpdatePosition(long pos) {
		super.log(pendingTag + " onUpdatePosition called");
	}
}
