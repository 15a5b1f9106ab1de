/*
 * Stores a group and a child position, and on a tap passes them to
 * SettingsListAdapter.handleChildClick. SettingsListAdapter attaches it to rows 1 and 2 of group
 * 1.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class GroupClickListener implements View.OnClickListener {
    final int groupPosition, childPosition;
    final SettingsListAdapter adapter;

    GroupClickListener(SettingsListAdapter adapter, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View view) {
        adapter.handleChildClick(groupPosition, childPosition);
    }

}
