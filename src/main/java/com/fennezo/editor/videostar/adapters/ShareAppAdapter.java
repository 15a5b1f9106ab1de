/*
 * RecyclerView adapter that lists share targets from a list of ResolveInfo, after the constructor
 * prunes editor-like apps from it. Each bound row gets its position as a tag and a
 * ShareAppClickListener, which reports the matching entry and the share text to the
 * OnAppSelectedListener. Rows whose label matches one of two fixed strings get their own
 * background, and all others get a plain rounded one.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.util.List;

public class ShareAppAdapter extends RecyclerView.Adapter {
	private PackageManager packageManager = null;
	private static final String TAG = ShareAppAdapter.class.getSimpleName();
	List<ResolveInfo> resolveInfos;
	String shareText;
	OnAppSelectedListener listener;

	public ShareAppAdapter(PackageManager packageManager, List<ResolveInfo> resolveInfos, String shareText, OnAppSelectedListener listener) {
		this.resolveInfos = resolveInfos;
		this.packageManager = packageManager;
		this.shareText = shareText;
		this.listener = listener;
		// Filtering runs before the list is ever counted, and it removes entries from the very
		// list the caller passed in.
		removeExcludedApps();
	}

	@Override
	public ShareAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list, parent, false);
		return new ShareAppViewHolder(view);
	}


	// Remove all editor App's
	void removeExcludedApps() {
		try {
			if (resolveInfos != null) {
				for (int j = 0; j < resolveInfos.size(); j++) {
					ResolveInfo resolveInfo = resolveInfos.get(j);
					// An exception while checking one entry leaves that entry in the list, and the
					// loop moves on to the next.
					try {
						// An entry is dropped when its package name contains any EDITOR_PACKAGES
						// entry or its label contains one of the four substrings. The match is
						// case-sensitive, so a label such as "Video Player" is removed but "video
						// player" is kept.
						String packageName = resolveInfo.activityInfo.packageName;
						boolean editorApp = false;
						for (int i = 0; i < AppUtils.EDITOR_PACKAGES.length; i++) {
							if (packageName.contains(AppUtils.EDITOR_PACKAGES[i])) {
								editorApp = true;
								break;
							}
						}
						String appName = resolveInfo.loadLabel(packageManager).toString();
						if(editorApp || appName.contains("beautify") || appName.contains("Editor") || appName.contains("Video") || appName.contains("Edit")){
							resolveInfos.remove(j);
							// The next entry has moved into slot j, so slot j is checked again.
							j--;
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void bindShareItem(ShareAppViewHolder viewHolder, int position) {
		// The row's position is stored as a tag so the click listener can look the entry up in
		// resolveInfos.
		viewHolder.parent.setTag(position);
		viewHolder.parent.setOnClickListener(new ShareAppClickListener(this));
		// The "Save to Gallery" entry has no activityInfo, and the label is compared as plain
		// text.
		if(resolveInfos.get(position).activityInfo == null && "Save to Gallery".equalsIgnoreCase(String.valueOf(resolveInfos.get(position).loadLabel(packageManager))))
		{
			viewHolder.background.setBackgroundResource(R.drawable.rounded_rect_white);
		}else if("Share on Fennezo".equalsIgnoreCase(String.valueOf(resolveInfos.get(position).loadLabel(packageManager)))){
			viewHolder.background.setBackgroundResource(R.drawable.rounded_rect_red);
			// The Fennezo entry gets a red background and a square icon of share_app_icon_bg_size,
			// and requestLayout applies the new size.
			int sz = (int) DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.share_app_icon_bg_size);
			viewHolder.icon.getLayoutParams().height = sz;
			viewHolder.icon.getLayoutParams().width = sz;
			viewHolder.icon.requestLayout();
		} else {
			viewHolder.background.setBackgroundResource(R.drawable.rounded_rect);
		}
		viewHolder.label.setText(resolveInfos.get(position).loadLabel(packageManager));
		viewHolder.icon.setImageDrawable(resolveInfos.get(position).loadIcon(packageManager));
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return resolveInfos != null ? resolveInfos.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		ShareAppViewHolder viewHolder = (ShareAppViewHolder) holder;
		bindShareItem(viewHolder, position);
	}
}
