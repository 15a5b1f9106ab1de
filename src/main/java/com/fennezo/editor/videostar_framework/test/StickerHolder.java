/*
 * Binds one sticker row. On a tap, its layout position picks an entry from the adapter's stickers
 * array, which goes to the activity editor's setOverlay.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.StickerType;

class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	TextView label;
	final StickerAdapter adapter;

	public StickerHolder(StickerAdapter adapter, View v)
	{
		super(v);
		this.adapter = adapter;

		label = (TextView)v;
		TypedValue outValue = new TypedValue();
		// The selectable background is resolved against the activity's own theme here, giving the
		// label touch feedback.
		adapter.activity.getTheme().resolveAttribute(
			android.R.attr.selectableItemBackground, outValue, true);
		label.setBackgroundResource(outValue.resourceId);
		label.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// This is the same index onBindViewHolder used to choose the label.
		int p = this.getLayoutPosition();

		StickerType sticker = adapter.stickers[p];
		adapter.activity.editor.setOverlay(sticker);
	}
}
