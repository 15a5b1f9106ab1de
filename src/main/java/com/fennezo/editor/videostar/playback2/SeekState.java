/*
 * Seeking state. The engine's seek report, or the SeekTask fallback 75 ms after construction,
 * moves to PlayingState or PauseState according to resumeMode. These two paths can arrive from
 * different threads, so seekLock and the seeking flag let only the first completion act. Further
 * seeks while here only retarget the engine, and stop cancels the fallback before moving to
 * StopState.
 */
package com.fennezo.editor.videostar.playback2;

import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SeekState extends PlayerState
{

	private static final String seekTag = SeekState.class.getSimpleName();
	/**
	 * -1 until set. 0 means continue as PlayingState, and any other value means PauseState. It is
	 * taken from the previous state or forced to 0 by resume.
	 */
	private int resumeMode = -1;
	private static int seekCount = 0;
	private final Lock seekLock = new ReentrantLock();
	private boolean seeking=false;

	private Timer seekTimer;

	public SeekState(PlaybackStateMachine controller) {

		super(controller);

		seeking=true;

		controller.host.getPlaybackEngine().setStateListener(this);

		seekTimer = new Timer();
		seekTimer.schedule(new SeekTask(this), 75);
	}

	@Override
	public boolean previewVideoFrame(long position,boolean pause) {
		//ignore this call
		return true;
	}

	@Override
	public void resume() {
		controller.host.getPlaybackEngine().play();
		seekLock.lock();
		try
		{
			resumeMode=0;
		}
		finally
		{
			seekLock.unlock();
		}
	}
	
	@Override
	public void onTransitionFrom(PlayerState fromState) {
		super.onTransitionFrom(fromState);
		if (fromState instanceof PlayingState)
			resumeMode=0;
		else
			resumeMode=1;
	}

	@Override
	public void pause() {
		super.log(seekTag  + " on  pause  ");

	}

	@Override
	public void stop() {

		seekLock.lock();
		try
		{
			// Clearing seeking under the lock makes a later SeekTask run, which still calls this
			// object, do nothing.
			seeking=false;
			if (seekTimer!=null)
			{
				seekTimer.cancel();
				seekTimer=null;
			}
		}
		finally
		{
			seekLock.unlock();
		}
		controller.setState(new StopState(controller));
		controller.host.getPlaybackEngine().stop();
	}

	@Override
	public void seek(long position) {
		seeking=true;
		seekCount++;
		// seek(12000) stores lastPosition 12 before the engine call.
		lastPosition = position / 1000;
		controller.host.getPlaybackEngine().seekTo(position);
	}

	@Override
	public void onMediaSeek() {

		try
		{
			seekLock.lock();
			if (!seeking)
			{
                // seek already completed, ignore
			}		
			else
			{
				// cancel the fallback timer and move to the next state
				if (seekTimer!=null)
				{
					seekTimer.cancel();
					seekTimer=null;
				}
				seeking=false;
				if (resumeMode==0)
					controller.setState(new PlayingState(controller));
				else
					controller.setState(new PauseState(controller));
				if (controller!=null &&  controller.callback!=null )
				{
					controller.callback.onMediaSeek();
				}
			}
		}
		finally
		{
			seekLock.unlock();
		}

	}

	@Override
	public void onPlayerReleased() {
		controller.callback.onPlayerReleased();
	}

	@Override
	public void onUpdatePosition(long pos) {
		super.log(seekTag + " on update position in seek ");
	}
}
