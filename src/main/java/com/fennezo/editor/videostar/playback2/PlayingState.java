/*
 * Playing state. pause moves to PendingState, stop to StopState and seek to SeekState, each
 * installing the new state before the matching engine call; an unrequested pause report goes
 * straight to PauseState. Position updates are forwarded to the callback, and pause, stop, seek,
 * preview and end of stream cancel the timer first.
 */
package com.fennezo.editor.videostar.playback2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;

public class PlayingState extends PlayerState
{

	static final String playingTag = PlayingState.class.getSimpleName();

	/**
	 * Reports the shared lastPosition to the callback on the main thread for any message it
	 * receives.
	 */
	public Handler positionHandler = new PositionHandler(this,Looper.getMainLooper());

	Timer timer;

	public PlayingState(PlaybackStateMachine controller) {
		super(controller);
		super.logState(playingTag + "CS : GDStatePlaying constructor",false);
		controller.host.getPlaybackEngine().setStateListener(this);
	}
	
	/**
	 * Safe to call repeatedly, since the timer is nulled after its first cancel.
	 */
	private void cancelTimer()
	{
		if (timer!=null)
		{
			timer.cancel();
			timer=null;
		}
	}

	@Override
	public boolean previewVideoFrame(long position,boolean pause) {
		cancelTimer();
		super.logState(playingTag + " previewVideoFrame",true);
		return super.previewVideoFrame(position,pause);
	}
	
	@Override
	public void resume() {
		// Already playing, so this only repeats the engine play call and does not change state.
		controller.host.getPlaybackEngine().play();
	}

	@Override
	public void pause() {
		cancelTimer();
		super.logState(tag + "CS : play CA pause",false);
		controller.callback.willPlayerPause();
		// PendingState is installed before engine.pause so that the pause report reaches it, and
		// so that commands arriving meanwhile are queued for PauseState.
		controller.setState(new PendingState(controller));
		controller.host.getPlaybackEngine().pause();
	}

	@Override
	public void stop() {
		cancelTimer();
		super.logState(tag + "CS : play CA stop",false);
		controller.setState(new StopState(controller));
		controller.host.getPlaybackEngine().stop();
	}

	@Override
	public void seek(long position) {
		cancelTimer();
		// Stored with the same / 1000 as in PauseState and SeekState.
		lastPosition = position / 1000;
		super.logState(tag + "CS : play CA seek player : "+position,false);
		controller.setState(new SeekState(controller));
		controller.host.getPlaybackEngine().seekTo(position);
		
	}

	@Override
	public void onEosReached() {
		lastPosition = 0;
		cancelTimer();
		controller.callback.onEosReached();
		super.onEosReached();
	}


	@Override
	public void onMediaPaused() {
		Log.i("EOS","state playing media paused");
		controller.setState(new PauseState(controller));
		controller.callback.onMediaPaused();
	}

	@Override
	public void onMediaSeek() {
		super.log(playingTag+"on media seek called");
	}

	@Override
	public void onUpdatePosition(long pos) {
		// Forwards the raw engine value, whereas PositionHandler reports the divided lastPosition.
		controller.callback.onUpdatePosition(pos);
	}
}
