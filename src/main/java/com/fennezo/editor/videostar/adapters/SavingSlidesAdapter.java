/*
 * Supplies a ViewPager with five fixed tip pages, each a saving_video_single_page layout holding
 * an image, a caption and a description. instantiateItem inflates a page, fills it by position,
 * adds it to the pager and returns the page view itself as the key object. Because of that,
 * isViewFromObject is an identity check and destroyItem removes that same view.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

public class SavingSlidesAdapter extends PagerAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Icons by page index; the array order, not the file names, decides which image each page
	 * shows.
	 */
	int[] pageIcons = { R.drawable.tipgraphic, R.drawable.tipgraphic2,
			R.drawable.tipgraphic3, R.drawable.tipgraphic5,
			R.drawable.tipgraphic4 };
	int[] pageTitles = { R.string.saving_slide_music_title,
			R.string.saving_slide_music_title,
			R.string.saving_slide_music_title,
			R.string.saving_slide_music_title,
			R.string.saving_slide_music_title, };
	int[] pageDescriptions = { R.string.saving_slide_music_description,
			R.string.saving_slide_music_description,
			R.string.saving_slide_music_description,
			R.string.saving_slide_music_description,
			R.string.saving_slide_music_description, };

	public SavingSlidesAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("viepagerexample", "destroy");
		((ViewPager) container).removeView((LinearLayout) object);
	}

	@Override
	public int getCount() {
		Log.d("viepagerexample", "getcount: ");
		// Five pages, matching the five pageIcons entries and switch cases 0 to 4.
		return 5;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("viepagerexample", "instanitaeitem ");
		TextView caption, description;
		ImageView img;
		// The inflater is fetched again for every page and kept in the field.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.saving_video_single_page,
				container, false);
		caption = (TextView) itemView.findViewById(R.id.saving_pager_caption);
		img = (ImageView) itemView.findViewById(R.id.saving_pager_img);
		img.setTag(position);
		caption.setTypeface(DZDazzleApplication.getLibraryTypeface());
		// A position outside 0 to 4 throws here, before the switch is reached.
		img.setImageResource(pageIcons[position]);
		description = (TextView) itemView
				.findViewById(R.id.saving_pager_description);
		description.setTypeface(DZDazzleApplication.getAppTypeface());
		// Captions and descriptions come from per-slide string resources chosen by position.
		switch (position) {
		case 0:
			caption.setText(context.getResources().getString(
					R.string.slide_one_caption));
			description.setText(context.getResources().getString(
					R.string.slide_one_text));
			break;
		case 1:
			caption.setText(context.getResources().getString(
					R.string.slide_two_caption));
			description.setText(context.getResources().getString(
					R.string.slide_two_text));
			break;
		case 2:
			caption.setText(context.getResources().getString(
					R.string.slide_three_caption));
			description.setText(context.getResources().getString(
					R.string.slide_three_text));
			break;
		case 3:
			caption.setText(context.getResources().getString(
					R.string.slide_four_caption));
			description.setText(context.getResources().getString(
					R.string.slide_four_text));
			break;
		case 4:
			caption.setText(context.getResources().getString(
					R.string.slide_five_caption));
			description.setText(context.getResources().getString(
					R.string.slide_five_text));
			break;

		}

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Log.d("viepagerexample", "isViewFromObject: ");
		// True only for the very view that instantiateItem returned as the key.
		return view == ((LinearLayout) object);
	}

}
