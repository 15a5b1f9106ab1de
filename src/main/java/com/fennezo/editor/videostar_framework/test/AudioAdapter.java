/*
 * Supplies a RecyclerView with audio-effect choices, one centred, padded TextView per entry of
 * labels. AudioHolder maps a tapped row back to the same index in effects. The two arrays are
 * parallel, so their order and length must match.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.AudioEffect;

class AudioAdapter extends RecyclerView.Adapter
{
	/**
	 * getItemCount reads only this array's length, and index i here pairs with effects[i]. For
	 * example, position 2 shows "Echo" and selects VZEchoAudioEffect.
	 */
	String labels[] = { "Baby", "Scary", "Echo", "Chip", "No" };
	AudioEffect effects[] = {
		AudioEffect.VZBabyAudioEffect,
		AudioEffect.VZScaryAudioEffect,
		AudioEffect.VZEchoAudioEffect,
		AudioEffect.VZChipmunkAudioEffect,
		AudioEffect.VZNoAudioEffect };

	final VZTestEditActivity activity;

	AudioAdapter(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The view-type argument is ignored because every row uses the same plain TextView.
	 */
	public AudioHolder createItemHolder(ViewGroup viewGroup, int whatever)
	{
		TextView textView = new TextView(viewGroup.getContext());
		textView.setPadding(20, 20, 20, 20);
		textView.setGravity(Gravity.CENTER);

		return new AudioHolder(this, textView);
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
		TextView textView = (TextView)holder.itemView;
		textView.setText(labels[position]);
	}
}
