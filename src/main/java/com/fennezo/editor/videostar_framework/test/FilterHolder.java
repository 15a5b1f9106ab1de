/*
 * Binds one filter row. On a tap, its layout position indexes the adapter's filters array, and the
 * result goes to the activity editor's setFilter.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.Filter2;

class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	TextView label;
	final FilterAdapter adapter;

	public FilterHolder(FilterAdapter adapter, View v)
	{
		super(v);
		this.adapter = adapter;

		label = (TextView)v;
		TypedValue outValue = new TypedValue();
		// The theme lookup returns the selectable background resource, which gives the label touch
		// feedback.
		adapter.activity.getApplicationContext().getTheme().resolveAttribute(
			android.R.attr.selectableItemBackground, outValue, true);
		label.setBackgroundResource(outValue.resourceId);
		label.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// This is the same index onBindViewHolder used to pick the label.
		int p = this.getLayoutPosition();

		Filter2 filter = adapter.filters[p];
		adapter.activity.editor.setFilter(filter);
	}
}
