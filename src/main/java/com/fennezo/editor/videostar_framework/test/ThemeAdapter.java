/*
 * Supplies a RecyclerView with theme choices as centred TextViews. ThemeHolder maps a tapped row
 * to the same index in themes and passes that theme to the editor's setTheme.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.ThemeType;

class ThemeAdapter extends RecyclerView.Adapter
{
	/**
	 * This array is parallel to themes, with 9 entries each, and getItemCount reads only this
	 * length. For example, position 4 shows "Haunt" and selects VZHauntedTheme.
	 */
	String labels[] = { "Orig", "Chap", "SciFi", "8MM", "Haunt", "Love", "Christ", "Funny", "Hip" };
	ThemeType themes[] = {
		ThemeType.VZOriginalTheme,
		ThemeType.VZChaplinTheme,
		ThemeType.VZSciFiTheme,
		ThemeType.VZ8MMTheme,
		ThemeType.VZHauntedTheme,
		ThemeType.VZLovestruckTheme,
		ThemeType.VZChristmasTheme,
		ThemeType.VZFunnyTalkTheme,
		ThemeType.VZHiphopTheme };

	final VZTestEditActivity activity;

	ThemeAdapter(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The view-type argument is ignored because every row uses the same layout.
	 */
	public ThemeHolder createItemHolder(ViewGroup viewGroup, int whatever)
	{
		TextView textView = new TextView(viewGroup.getContext());
		textView.setPadding(20, 20, 20, 20);
		textView.setGravity(Gravity.CENTER);

		return new ThemeHolder(this, textView);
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
