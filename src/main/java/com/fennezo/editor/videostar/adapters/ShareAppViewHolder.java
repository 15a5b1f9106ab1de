/*
 * Holds the label, icon, clickable row and background frame of one share_list row. They are looked
 * up once when the row is inflated, so each bindShareItem call can set them directly without
 * searching the layout again.
 */
package com.fennezo.editor.videostar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;

public class ShareAppViewHolder extends RecyclerView.ViewHolder {

	TextView label;
	ImageView icon;
	LinearLayout parent;
	FrameLayout background;

	ShareAppViewHolder(View v) {
		super(v);
		label = (TextView) v.findViewById(R.id.share_label);
		icon = (ImageView) v.findViewById(R.id.share_icon);
		parent = (LinearLayout) v.findViewById(R.id.parent_share);
		background = (FrameLayout) v.findViewById(R.id.share_app_background);
	}
}
