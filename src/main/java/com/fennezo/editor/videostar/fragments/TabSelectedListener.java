/*
 * Passes each selected tab's position to ThemeFilterGrid.setCurrentTabFragment, where 0 shows the
 * theme grid and 1 the filter grid; reselecting or unselecting a tab does nothing.
 */
package com.fennezo.editor.videostar.fragments;

import android.support.design.widget.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final ThemeFilterGrid outer;

    TabSelectedListener(ThemeFilterGrid grid) {
        this.outer = grid;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.outer.setCurrentTabFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
