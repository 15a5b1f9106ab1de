/*
 * Paused-player state, where commands act at once. resume, stop and seek install PlayingState,
 * StopState or SeekState before telling the engine to play, stop or seekTo, and restart hands over
 * to RestartState with the start time. Clip deletion and reordering go straight to the cut
 * handler. When the previous state is a PendingState, the command it queued while the pause was
 * settling is replayed here. End of stream resets the shared lastPosition to 0 before notifying
 * the callback.
 */
package com.fennezo.editor.videostar.playback2;

import android.util.Log;

public class PauseState extends PlayerState
{
	static final String pauseTag = PauseState.class.getSimpleName();

	public PauseState(PlaybackStateMachine controller) {
		super(controller);

			super.logState(pauseTag + " CS : pause constructor : ",false);
		// Registered as the engine's state listener so that engine events, such as onEosReached
		// below, reach this state.
		controller.host.getPlaybackEngine().setStateListener(this);
    }

	@Override
	public boolean previewVideoFrame(long position,boolean pause) {

		return false;
    }

	@Override
	public void resume() {
			super.logState(pauseTag+"CS : pause CA play", false);
		controller.setState(new PlayingState(controller));
		controller.host.getPlaybackEngine().play();
    }

	@Override
	public void onTransitionFrom(PlayerState state) {
		if (state instanceof PendingState)
		{
			PendingState pState=(PendingState)state;
			PendingCommand cmd=pState.pending;
			if (cmd!=null)
			{
				// Kind codes match PendingState: 0 is seek, 1 is reposition, 2 is preview, and 3
				// or any other value is delete. For example, kind 1 with range 2 to 4 becomes
				// repositionClip(2, 4).
				if (cmd.kind==1)
					repositionClip(cmd.fromIndex,cmd.toIndex);
				else
				if (cmd.kind==0)
					seek(cmd.position);
				else
				if (cmd.kind==2)
					previewVideoFrame(cmd.position,true);
				else
					deleteClip(cmd.clipIndex);
			}
		}
	}
	
	@Override
	public void pause() {
		
		super.log(pauseTag+"pause called");
    }

	@Override
	public void stop() {

			super.logState(pauseTag+"CS : pause CA stop",false);
		controller.setState(new StopState(controller));
		controller.host.getPlaybackEngine().stop();
    }

	@Override
	public void seek(long position) {

         lastPosition = position / 1000;

		// SeekState returns to PauseState afterwards unless resume is called during the seek.
		controller.setState(new SeekState(controller));
		controller.host.getPlaybackEngine().seekTo(position);
    }

	@Override
	public void deleteClip(int position) {
		controller.host.getCutHandler().deleteClip(position);
    }

	@Override
	public void repositionClip(int fromIndex, int toIndex) {
		// Equal indexes would be a move to the same place, so the cut handler is not called.
		if (fromIndex != toIndex)
			controller.host.getCutHandler().repositionClip(fromIndex, toIndex);
    }

	@Override
	public void initialize() {

		super.log(pauseTag + " initialize called");
	}

	@Override
	public void restart(long sTime) {

		Log.e(tag,"restart player");
		// Only the state changes here; RestartState.onTransitionFrom issues the engine stop that
		// begins the restart.
		controller.setState(new RestartState(controller, sTime));
	}

	@Override
	public void onEosReached() {
		// Reset to 0 so that PositionHandler reports the start after end of stream.
		lastPosition = 0;
		controller.callback.onEosReached();
		super.onEosReached();
	}

	@Override
	public void onMediaPaused() {
		// Already paused, so this defers to the base, which only prints a diagnostic trace.
		super.onMediaPaused();
	}

	@Override
	public void onMediaSeek() {
		super.log(pauseTag + "onMediaSeek called ");
	}

	@Override
	public void onPlayerReleased()
	{
		controller.callback.onPlayerReleased();
	}

	@Override
	public void onUpdatePosition(long pos) {
		super.onUpdatePosition(pos);
		super.log(pauseTag + " update position called");
	}
}
