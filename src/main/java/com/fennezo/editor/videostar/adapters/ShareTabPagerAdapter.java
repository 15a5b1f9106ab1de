/*
 * Two-page ViewPager adapter in which every page has four icon slots, filled from parallel arrays
 * indexed by the page position. instantiateItem inflates a page, tags each icon with the position,
 * and sets icons and pink backgrounds. It hides any slot whose name is empty, attaches one click
 * listener class per slot, and adds the page to the container. The returned page view also serves
 * as the key object, which isViewFromObject and destroyItem rely on.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennezo.editor.videostar.R;

public class ShareTabPagerAdapter extends PagerAdapter {

	Context context;
	int[] primaryIcons = {R.drawable.facebook_icon, R.drawable.icon_wechat};
	int[] secondaryIcons = {R.drawable.icon_whatsapp, R.drawable.icon_mail};
	/**
	 * messengerIcon and lineIcon have one entry because each is read only when the matching name
	 * is non-empty, and that holds only on page 0.
	 */
	int[] messengerIcon = {R.drawable.icon_messenger};
	int[] lineIcon = {R.drawable.icon_line};
	String[] primaryNames = {"facebook", "wechat"};
	String[] secondaryNames = {"whatsapp", "mail"};
	String[] messengerName = {"messenger", ""};
	String[] lineName = {"line", ""};
	LayoutInflater inflater;
	OnShareTabSelectedListener listener;

	public ShareTabPagerAdapter(Context context, OnShareTabSelectedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// This must match the length of the name arrays, because page positions index them
		// directly.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object is the page view returned by instantiateItem, so an identity comparison finds
		// it.
		return view == ((LinearLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.viewpager_item, container, false);
		ImageView icon_primary = (ImageView) itemView.findViewById(R.id.share_icon);
		LinearLayout parent_primary = (LinearLayout) itemView.findViewById(R.id.parent);
		ImageView icon_secondary = (ImageView) itemView.findViewById(R.id.icon_1);
		LinearLayout parent_secondary = (LinearLayout) itemView.findViewById(R.id.parent_1);
		ImageView icon_messenger = (ImageView) itemView.findViewById(R.id.icon_2);
		LinearLayout parent_messenger = (LinearLayout) itemView.findViewById(R.id.parent_2);
		ImageView icon_line = (ImageView) itemView.findViewById(R.id.icon_3);
		LinearLayout parent_line = (LinearLayout) itemView.findViewById(R.id.parent_3);
		// Tags carry the page position, not the slot. Each listener class already knows its slot
		// and uses the tag only to pick the name for that page.
		icon_primary.setTag(position);
		icon_secondary.setTag(position);
		icon_messenger.setTag(position);
		icon_line.setTag(position);
		icon_primary.setImageResource(primaryIcons[position]);
		icon_primary.setVisibility(View.VISIBLE);
		parent_primary.setBackgroundResource(R.drawable.pink_circle);
		icon_secondary.setImageResource(secondaryIcons[position]);
		icon_secondary.setVisibility(View.VISIBLE);
		parent_secondary.setBackgroundResource(R.drawable.pink_circle);
		// On page 1 the name is empty, so both the icon and its parent are GONE and the slot takes
		// no space. Page 0 shows it.
		if(messengerName[position].equals("")) {
			icon_messenger.setVisibility(View.GONE);
			parent_messenger.setVisibility(View.GONE);
		} else {
			icon_messenger.setImageResource(messengerIcon[position]);
			icon_messenger.setVisibility(View.VISIBLE);
			parent_messenger.setBackgroundResource(R.drawable.pink_circle);
		}
		if(lineName[position].equals("")) {
			icon_line.setVisibility(View.GONE);
			parent_line.setVisibility(View.GONE);
		} else {
			icon_line.setImageResource(lineIcon[position]);
			icon_line.setVisibility(View.VISIBLE);
			parent_line.setBackgroundResource(R.drawable.pink_circle);
		}
		icon_primary.setOnClickListener(new ShareTabFirstClickListener(this));
		icon_secondary.setOnClickListener(new ShareTabSecondClickListener(this));
		icon_messenger.setOnClickListener(new ShareTabThirdClickListener(this));
		icon_line.setOnClickListener(new ShareTabFourthClickListener(this));
		((ViewPager) container).addView(itemView);

		return itemView;
	}
}
