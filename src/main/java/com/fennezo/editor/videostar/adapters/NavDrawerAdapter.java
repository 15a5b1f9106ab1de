/*
 * Builds the rows of a navigation drawer from an array of labels. Each row gets its label in the
 * app typeface, the icon at the same index in navIcons, and a click listener that reports the
 * label through NavItemListener.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

public class NavDrawerAdapter extends ArrayAdapter<String> {
	private final Context context;
	/**
	 * Indexed by row position, so the label array must have at most six entries.
	 */
	private final int[] navIcons = { R.drawable.navdrawer_share,
			R.drawable.navdrawer_faq, R.drawable.navdrawer_feedback,
			R.drawable.navdrawer_restorepurchases,
			R.drawable.navdrawer_rate,R.drawable.navdrawer_about };
	final String[] items;

	NavItemListener listener;

	public NavDrawerAdapter(NavItemListener listener, Context context,
			String[] values) {
		// The -1 resource is never used because getView inflates navlist_layout itself.
		super(context, -1, values);
		this.context = context;
		items = values;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.navlist_layout, parent, false);

		String source = items[position];

		LinearLayout base = (LinearLayout) rowView.findViewById(R.id.nav_base);

		// NavItemClickListener reads this tag to find the tapped label.
		base.setTag(position);

		TextView txtView = (TextView) rowView.findViewById(R.id.listItem);

		ImageView navImg = (ImageView) rowView.findViewById(R.id.nav_img);

		txtView.setTag(position);
		txtView.setTypeface(DZDazzleApplication.getAppTypeface());
		txtView.setText(source);
		navImg.setImageResource(navIcons[position]);
		base.setOnClickListener(new NavItemClickListener(this));

		return rowView;
	}

}
