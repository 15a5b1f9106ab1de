/*
 * Progress callback tied to the activity. onProgress receives a playback position as a long and
 * takes no action on it.
 */
package com.fennezo.editor.videostar_framework.test;

import com.fennezo.editor.videostar_framework.api.ProgressListener;

class PlaybackPositionListener implements ProgressListener
{
	final VZTestEditActivity activity;

	PlaybackPositionListener(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgress(long position)
	{
	}
}
