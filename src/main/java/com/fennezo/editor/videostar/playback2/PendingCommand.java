/*
 * Single deferred command recorded by PendingState; kind 0 (seek) and 2 (preview) use position, 1
 * uses the range, and 3 uses clipIndex.
 */
package com.fennezo.editor.videostar.playback2;

public class PendingCommand
{

    public long position=0;

	public int fromIndex,toIndex;

	public int clipIndex = 0;

	public int kind;

	public PendingCommand(int cmdId)
	{
		kind=cmdId;
	}

	public void setClipIndex(int clipPosition)
	{
		clipIndex=clipPosition;
	}

	public void setRange(int i, int j) {
		fromIndex=i;
		toIndex=j;
	}

	public void setPosition(long positionW) {

		this.position = positionW;
	}
}
