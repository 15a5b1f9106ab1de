/*
 * Supplies the pages of the library's view pager and stores each fragment on the activity, so the
 * activity's other code can reach it. Pages 0 and 1 are library video fragments that are built
 * once and then reused; they differ only in their gallery_type argument, 1 and 0, and both pass on
 * the parent_context extra. Any other position builds a new recommended fragment on every call.
 * getCount chooses between two and three pages from the intent and adjusts the toolbar to match.
 */
package com.fennezo.editor.videostar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;

import com.fennezo.editor.videostar.fragments.DZLibraryVideoFragment;
import com.fennezo.editor.videostar.fragments.DZRecommendedFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private static final String TAG = "SectionsPagerAdapter";
    final LibraryActivity activity;

    public SectionsPagerAdapter(LibraryActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    /**
     * Every fragment gets the activity as its selection callback, so selections from any page
     * reach the activity.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0 :
                if (activity.mMyVideosFragment == null)
                {
                    activity.mMyVideosFragment = new DZLibraryVideoFragment();
                    activity.mMyVideosFragment.setSelectionCallback(activity);
                    Bundle args = new Bundle();
                    args.putString("parent_context", activity.getIntent().getStringExtra("parent_context"));
                    args.putInt("gallery_type", 1);
                    activity.mMyVideosFragment.setArguments(args);
                }
                return activity.mMyVideosFragment;
            case 1:
                if (activity.mGalleryFragment == null) {
                    activity.mGalleryFragment = new DZLibraryVideoFragment();
                    activity.mGalleryFragment.setSelectionCallback(activity);
                    Bundle args = new Bundle();
                    args.putString("parent_context", activity.getIntent().getStringExtra("parent_context"));
                    args.putInt("gallery_type", 0);
                    activity.mGalleryFragment.setArguments(args);
                }
                return activity.mGalleryFragment;
            // Unlike the first two pages, this one is rebuilt on every call and the activity's
            // reference is replaced. A pending defaultVideoUrl goes to the first fragment built
            // after it was set and is then cleared, so it is not applied twice.
            default:
            {
                activity.mRecommendedFragment = new DZRecommendedFragment();
                activity.mRecommendedFragment.setSelectionCallback(activity);
                if(activity.defaultVideoUrl != null) {
                    activity.mRecommendedFragment.setDefaultVideoUrl(activity.defaultVideoUrl);
                    activity.defaultVideoUrl = null;
                }

                break;
            }
        }
        return activity.mRecommendedFragment;
    }

    @Override
    public int getCount() {
        // Three tabs, but movie updates and the explore screen have no Recommended tab: they hide
        // its button, set the toolbar weight sum to 2 and keep two pages.
        if(activity.getIntent().getExtras().getBoolean("update_movie") || "explore_screen".equals(activity.getIntent().getStringExtra("parent_context"))){
            // These view changes run on every getCount call; the toolbar is adjusted only when it
            // exists.
            activity.mRecommended.setVisibility(View.GONE);
            if(activity.mLibraryToolbar != null)
                activity.mLibraryToolbar.setWeightSum(2);
            return 2;
        }
        return 3;
    }
}
