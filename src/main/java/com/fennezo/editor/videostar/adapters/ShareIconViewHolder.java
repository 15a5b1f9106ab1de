/*
 * Keeps the image and background layout of one share icon cell, looked up once at inflation, plus
 * the owning adapter passed in at creation.
 */
package com.fennezo.editor.videostar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennezo.editor.videostar.R;

public class ShareIconViewHolder extends RecyclerView.ViewHolder {
	final ShareIconAdapter owner;
	LinearLayout background;
	ImageView icon;

	ShareIconViewHolder(ShareIconAdapter adapter, View v) {
		super(v);
		owner = adapter;
		background = (LinearLayout) v.findViewById(R.id.parent);
		icon = (ImageView) v.findViewById(R.id.share_icon);
	}
}
