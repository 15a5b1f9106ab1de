/*
 * TimerTask that runs on the Timer's thread and completes the owning seek as a fallback.
 */
package com.fennezo.editor.videostar.playback2;

import java.util.TimerTask;

class SeekTask extends TimerTask
{
	final SeekState owner;
	
	SeekTask(SeekState owner)
	{
		super();
		
		this.owner=owner;
	}
		
	@Override
	public void run() {
		this.owner.onMediaSeek();
	}		

}
