/*
 * Supplies a RecyclerView with frame-effect choices, one centred TextView per entry of labels.
 * PlaybackHolder maps a tapped row to the same index in playbacks and sends that effect to the
 * editor's setFrame.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.FrameEffect;

class PlaybackAdapter extends RecyclerView.Adapter
{
	/**
	 * This array is parallel to playbacks, with 17 labels for 17 effects. getItemCount reads only
	 * this length, so a new entry must go into both arrays at the same index. For example,
	 * position 7 shows "RGB" and selects VZRGBSplitPlayback, and position 12 shows "Flick" and
	 * selects VZColorsFlickerAction.
	 */
	String labels[] = { "Normal", "Beats", "Fluid", "Lens", "Zoom", "Inset", "Spin", "RGB", "BW", "Pix", "Jitter",
		"Pulse", "Flick", "Mirror", "Shake", "Line", "Invert" };
	FrameEffect playbacks[] = {
		FrameEffect.VZNormalPlayback,
		FrameEffect.VZBeatsAction,
		FrameEffect.VZFluidInstantAction,
		FrameEffect.VZLensInstantEffect,
		FrameEffect.VZZoomPlayback,
		FrameEffect.VZInsetPlayback,
		FrameEffect.VZSpinInstantEffect,
		FrameEffect.VZRGBSplitPlayback,
		FrameEffect.VZBlackWhiteInstantEffect,
		FrameEffect.VZPixelatePlayback,
		FrameEffect.VZJitterPlayback,
		FrameEffect.VZPulseInstantEffect,
		FrameEffect.VZColorsFlickerAction,
		FrameEffect.VZMirrorInstantEffect,
		FrameEffect.VZShakePlayback,
		FrameEffect.VZLineArtInstantAction,
		FrameEffect.VZInvertInstantAction };

	final VZTestEditActivity activity;

	PlaybackAdapter(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The view-type argument is ignored because every row uses the same layout.
	 */
	public PlaybackHolder createItemHolder(ViewGroup viewGroup, int whatever)
	{
		TextView textView = new TextView(viewGroup.getContext());
		textView.setPadding(20, 20, 20, 20);
		textView.setGravity(Gravity.CENTER);

		return new PlaybackHolder(this, textView);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		return createItemHolder(viewGroup, i);
	}

	@Override
	public int getItemCount()
	{
		return labels.length;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Every row is a TextView built in createItemHolder, so this cast holds.
		TextView textView = (TextView)holder.itemView;
		textView.setText(labels[position]);
	}
}
