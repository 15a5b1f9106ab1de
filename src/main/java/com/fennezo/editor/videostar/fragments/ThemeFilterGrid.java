/*
 * Hosts a two-tab screen that swaps a theme grid and a filter grid into one container and ties
 * both to a live preview view. onCreateView finds the views, builds both grids, adds the tabs,
 * binds TabSelectedListener and shows tab 0; later tab picks come back through
 * setCurrentTabFragment. Item updates reach only the grid on screen through
 * mOnDemandUpdateHandler, and the preview view is the size listener of that grid alone. Between
 * onResume and onPause it observes the "orientation" notification to rotate tab titles, and it
 * starts and stops the preview in those same calls.
 */
package com.fennezo.editor.videostar.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.adapters.DownloadListener;
import com.fennezo.editor.videostar.customui.CustomFrameLayout;
import com.fennezo.editor.videostar.notificationcentre.NotificationCenter;
import com.fennezo.editor.videostar.opengl.LivePreviewTextureView;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar_framework.player.CameraPreviewFragment;

public class ThemeFilterGrid extends Fragment {

    private TabLayout mTabs;
    private View rootView;
    private ThemeGridFragment mThemeGrid;
    private FilterGridFragment mFilterGrid;
    /**
     * The grid currently on screen; it is null before the first tab is shown and during a swap,
     * and updates sent then are dropped.
     */
    private OnDemandUpdateHandler mOnDemandUpdateHandler;
    /**
     * Only handed to the theme grid, and only if set before onCreateView builds the grids.
     */
    private DownloadListener mOnDemandResourceDownloadCallback = null;
    private LivePreviewTextureView mLivePreviewView;

    private void bindWidgetsWithAnEvent() {
        TabSelectedListener tabSelectedListener = new TabSelectedListener(this);
        mTabs.setOnTabSelectedListener(tabSelectedListener);
    }


    /**
     * The TabLayout's first child is the tab strip and each of its children is a tab view; every
     * TextView inside gets the rotation, in degrees.
     */
    private void changeOrientationOfTagTitle(int poriatation) {
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setRotation(poriatation);
                }
            }
        }
    }


    /**
     * Walks the same strip layout as changeOrientationOfTagTitle and gives every tab TextView the
     * app-wide typeface.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        getActivity().getApplicationContext().getAssets();
        Typeface appFont = DZDazzleApplication.getAppTypeface();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(appFont);
                }
            }
        }
    }

    /**
     * Fades the preview out, takes it away from the old grid, clears the update handler, swaps in
     * the new grid and then gives that grid the handler and the preview; positions other than 0
     * and 1 change nothing.
     */
    final void setCurrentTabFragment(int tabPosition) {
        switch (tabPosition) {
            case 0:
                mLivePreviewView.fadeOut();
                mFilterGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mThemeGrid);
                mOnDemandUpdateHandler = mThemeGrid;
                mThemeGrid.setItemDimensionsListener(mLivePreviewView);
                break;
            case 1:
                mLivePreviewView.fadeOut();
                mThemeGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mFilterGrid);
                mOnDemandUpdateHandler = mFilterGrid;
                mFilterGrid.setItemDimensionsListener(mLivePreviewView);
                break;
        }
    }

    private void setupTabLayout() {
        mFilterGrid = new FilterGridFragment();
        mThemeGrid = new ThemeGridFragment();
        if (mOnDemandResourceDownloadCallback != null)
            mThemeGrid.setOnDemandResourceDownloadCallback(mOnDemandResourceDownloadCallback);
        // The first tab is added as selected before the listener is bound, so onCreateView calls
        // setCurrentTabFragment(0) itself.
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_theme_title)), true);
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_filter_title)));
        changeTabsFont();
    }

    private void setupView(View rootView) {
        mTabs = (TabLayout) rootView.findViewById(R.id.tabs);
        mLivePreviewView = (LivePreviewTextureView) rootView.findViewById(R.id.fragment_grid_preview_view);
        setupTabLayout();
    }


    /**
     * The notification value must be an Integer; titles are rotated by the application's device
     * angle in degrees, not by the passed value.
     */
    public void changeViewConfigToLandscape(Object object) {
        Integer configAngle = (Integer) object;
        AppUtils.isLandscapeAngle(configAngle.intValue());
        changeOrientationOfTagTitle(DZDazzleApplication.getDeviceAngleIndegree());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.theme_filtergrid_layout, container, false);
        setupView(rootView);
        bindWidgetsWithAnEvent();
        setCurrentTabFragment(0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each grid clears its adapter selection; the null checks cover destruction before
        // onCreateView built them.
        if (mFilterGrid != null)
            mFilterGrid.release();
        if (mThemeGrid != null)
            mThemeGrid.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the observer added in onResume, so orientation callbacks only arrive while
        // the fragment is resumed.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        mLivePreviewView.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        // Applies the current angle right away instead of waiting for the next orientation
        // notification.
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
        mLivePreviewView.onStart();
    }

    /**
     * Replaces whatever is in frame_container through the child fragment manager; commit schedules
     * the change rather than running it at once.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    public void setCameraSize(int width, int height) {
        mLivePreviewView.setVideoSize(width, height);
    }

    public void setLiveVideoCaptureFragment(CameraPreviewFragment frag, CustomFrameLayout frameLayout) {
        frag.setPickerOption(mLivePreviewView);
        frameLayout.setPreviewCallback(mLivePreviewView);
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener callback) {
        this.mOnDemandResourceDownloadCallback = callback;
    }

    /**
     * Refreshes both grids, including the one not on screen.
     */
    public void update() {
        mThemeGrid.update();
        mFilterGrid.update();
    }

    /**
     * Forwards to the grid on screen only; with no handler, such as during a tab swap, the call is
     * dropped.
     */
    public void updateItem(int id) {
        if (mOnDemandUpdateHandler != null)
            mOnDemandUpdateHandler.updateItem(id);
    }

    /**
     * Same routing as updateItem(int), carrying a progress value for the item.
     */
    public void updateItem(int progress, int id) {
        if (mOnDemandUpdateHandler != null)
            mOnDemandUpdateHandler.updateItem(progress, id);
    }

    /**
     * Receives the grid's rows and columns, whether it is the theme (flavour) grid, and its
     * orientation.
     */
    public interface ItemDimensionsListener {
        void onGridSize(int rows, int cols, boolean isFlavour, boolean isLandscape);
    }
}
