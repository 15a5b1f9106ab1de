/*
 * Makes a tap anywhere on a gallery cell act like a tap on its thumbnail. It logs the duration
 * text under the adapter's click tag, then runs the thumbnail's own click listener through
 * callOnClick.
 */
package com.fennezo.editor.videostar.adapters;

import android.util.Log;
import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {
	final GalleryAdapter adapter;
	final GalleryViewHolder holder;
	
    ThumbnailClickListener(GalleryAdapter adapter, GalleryViewHolder holder) {
    	this.adapter = adapter;
    	this.holder = holder;
    }
	@Override
	public void onClick(View v) {
        Log.v(adapter.clickTag,"Clicked:"+ holder.duration.getText());
        holder.thumbnail.callOnClick();
	}

}
