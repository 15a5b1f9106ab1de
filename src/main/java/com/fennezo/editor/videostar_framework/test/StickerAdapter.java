/*
 * Supplies a RecyclerView with sticker choices as centred TextViews. StickerHolder maps a tapped
 * row to the same index in stickers and passes that sticker to the editor's setOverlay.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fennezo.editor.videostar_framework.types.StickerType;

class StickerAdapter extends RecyclerView.Adapter
{
	/**
	 * This array is parallel to stickers, with 12 entries each, and getItemCount reads only this
	 * length. For example, position 2 shows "Pow" and selects VZBoomSticker, and the last entry,
	 * "No", selects VZNoSticker.
	 */
	String labels[] = { "Smile", "Heart", "Pow", "Kiss", "LoveU", "BeMine", "ChrWish", "ValHeart", "ValWish",
		"ChrTree", "ChrGift", "No" };
	StickerType stickers[] = {
		StickerType.VZSmileySticker,
		StickerType.VZHeartSticker,
		StickerType.VZBoomSticker,
		StickerType.VZKissSticker,
		StickerType.VZLoveYouSticker,
		StickerType.VZBeMineSticker,
		StickerType.VZChristmasWishSticker,
		StickerType.VZValentineHeartAnimation,
		StickerType.VZValentineWishAnimation,
		StickerType.VZChristmasTreeAnimation,
		StickerType.VZChristmasGiftsAnimation,
		StickerType.VZNoSticker };

	final VZTestEditActivity activity;

	StickerAdapter(VZTestEditActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The view-type argument is ignored because every row uses the same layout.
	 */
	public StickerHolder createItemHolder(ViewGroup viewGroup, int whatever)
	{
		TextView textView = new TextView(viewGroup.getContext());
		textView.setPadding(20, 20, 20, 20);
		textView.setGravity(Gravity.CENTER);

		return new StickerHolder(this, textView);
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
