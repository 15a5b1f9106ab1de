package com.fennezo.editor.videostar.activity;

import android.support.v4.view.ViewPager;

/**
 * Follows the pager's tabs: highlights the chosen tab and sets up its list. A selection made on
 * the Recommended tab or on a library tab ends when the user moves between them, and the
 * recommended preview pauses when its tab is left.
 */
class LibraryActivity$2 implements ViewPager.OnPageChangeListener {
    final LibraryActivity activity;

    LibraryActivity$2(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int previous = activity.mViewPagerPreviousPage;
        if (activity.mActionMode != null && (position == 2 || previous == 2)) {
            activity.mActionMode.finish();
        }
        if (previous == 2 && activity.mRecommendedFragment != null) {
            activity.mRecommendedFragment.pauseVideo();
        }
        switch (position) {
            case 0:
                activity.setUpMyVideos();
                break;
            case 1:
                activity.setUpGallery();
                break;
            default:
                activity.setUpRecommendedVideo();
                break;
        }
        activity.mViewPagerPreviousPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
