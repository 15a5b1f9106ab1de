/*
 * RecyclerView adapter for a fixed set of share icons held in the parallel arrays icons and names.
 * An empty name marks a blank slot: its icon is made invisible and its background cleared, so it
 * still takes space in the layout. Each bound icon is tagged with its position and gets a
 * ShareIconClickListener that reports the name.
 */
package com.fennezo.editor.videostar.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareIconAdapter extends RecyclerView.Adapter {
	int[] icons;
	String[] names;
	OnStringSelectedListener listener;
	private ArrayList<HashMap<String, Object>> items;

	@Override
	public int getItemCount() {
		// The count is fixed at 8 when names is non-null, so icons and names need at least 8
		// entries.
		return names != null ? 8 : 0;
	}

	@Override
	public ShareIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_share_layout, parent, false);
		return new ShareIconViewHolder(this, view);
	}

	public void bindItem(final ShareIconViewHolder holder, int position) {
		holder.icon.setTag(position);
		// names[position] must be non-null, and a slot is blanked only for an exact empty string.
		if(names[position].equals("")) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.background.setBackground(null);
		} else {
			holder.icon.setImageResource(icons[position]);
			holder.icon.setVisibility(View.VISIBLE);
			holder.background.setBackgroundResource(R.drawable.pink_circle);
		}
		holder.icon.setOnClickListener(new ShareIconClickListener(this, position));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ShareIconViewHolder viewHolder = (ShareIconViewHolder) holder;
		bindItem(viewHolder, position);
	}
}
