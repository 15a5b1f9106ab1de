/*
 * Timeline editing calls the player states accept: cut segments addressed by time, and clips
 * addressed by list index.
 */
package com.fennezo.editor.videostar.playback2;

public interface ClipEditor
{
	public void addCutSegment(long time,long duration);

	public void removeCutSegment(long time);

	public void deleteClip(int position);

	public void selectClip(int position);

	public void repositionClip(int fromIndex, int toIndex);

	public void endOpenCutSegment(long time);
}
