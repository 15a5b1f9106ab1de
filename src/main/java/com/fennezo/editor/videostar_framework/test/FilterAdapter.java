/*
 * Supplies a RecyclerView with colour-filter choices as centred TextViews. FilterHolder maps a
 * tapped row to the same index in filters and applies it through the editor's setFilter.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.Filter2;

class FilterAdapter extends RecyclerView.Adapter
{
	/**
	 * This array is parallel to filters, and getItemCount reads only this length, so both arrays
	 * must stay equal in length and order. For example, position 2 shows "B & W" and selects
	 * VZOldBWFilter, and position 0 shows "No" and selects VZNoFilter.
	 */
	String labels[] = { "No", "Mem", "B & W", "Spooky", "Vint", "Nost", "Cine", "Noir", "BlockB", "Epic", "Old", "70s" };
	Filter2 filters[] = {
		Filter2.VZNoFilter,
		Filter2.VZMemoriesFilter,
		Filter2.VZOldBWFilter,
		Filter2.VZSpookyFilter,
		Filter2.VZVintageFilter,
		Filter2.VZNostalgiaFilter,
		Filter2.VZCineFilter,
		Filter2.VZNoirFilter,
		Filter2.VZBlockbusterFilter,
		Filter2.VZEpicFilter,
		Filter2.VZOldSchoolFilter,
		Filter2.VZ70SFilter };

	final VZTestEditActivity activity;

	FilterAdapter(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The view-type argument is ignored because every row has the same layout.
	 */
	public FilterHolder createItemHolder(ViewGroup viewGroup, int whatever)
	{
		TextView textView = new TextView(viewGroup.getContext());
		textView.setPadding(20, 20, 20, 20);
		textView.setGravity(Gravity.CENTER);

		return new FilterHolder(this, textView);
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
