/*
 * Binds one frame-effect row. On a tap, its layout position picks an entry from the adapter's
 * playbacks array, which goes to the activity editor's setFrame.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.FrameEffect;

class PlaybackHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	TextView label;
	final PlaybackAdapter adapter;

	public PlaybackHolder(PlaybackAdapter adapter, View v)
	{
		super(v);
		this.adapter = adapter;

		label = (TextView)v;
		TypedValue outValue = new TypedValue();
		// Resolves the selectable background from the application theme to give the label touch
		// feedback.
		adapter.activity.getApplicationContext().getTheme().resolveAttribute(
			android.R.attr.selectableItemBackground, outValue, true);
		label.setBackgroundResource(outValue.resourceId);
		label.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// This is the same index onBindViewHolder used to choose the label.
		int p = this.getLayoutPosition();

		FrameEffect playback = adapter.playbacks[p];
		adapter.activity.editor.setFrame(playback);
	}
}
