/*
 * Feeds an ExpandableListView of settings: groups is a list of header titles, and children maps
 * each title to its row texts. getGroupView and getChildView inflate or reuse row views and set
 * their text in the library or app typeface. getChildView also shows a toggle switch on the first
 * row of groups 0 and 1, and wires taps on rows of groups 1 and 2 to handleChildClick through
 * GroupClickListener and ChildClickListener. handleChildClick opens CommunityActivity for group 1
 * and launches another installed app otherwise.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.CommunityActivity;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

import java.util.HashMap;
import java.util.List;

public class SettingsListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups; // header titles
    /**
     * Keyed by group title, so each entry of groups must be a key here, or getChild and
     * getChildrenCount fail with a NullPointerException.
     */
    private HashMap<String, List<String>> children;

    public SettingsListAdapter(Context context, List<String> groupsList,
                               HashMap<String, List<String>> childsCollection) {
        this.context = context;
        this.groups = groupsList;
        this.children = childsCollection;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    /**
     * Group 1 starts CommunityActivity with a fixed page address under KEY_URL, whatever the
     * child; any other group launches the app named by packageName, and does nothing when
     * getLaunchIntentForPackage finds no launchable app.
     */
    public void handleChildClick(int group, int child) {

        if (group == 1) {
            Intent intent = new Intent(context, CommunityActivity.class);
            intent.putExtra(CommunityActivity.KEY_URL, "http://content.example/android/test-android-url/banner.html");
            context.startActivity(intent);
        } else {
            String packageName = "com.android.vending";
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }

    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        Log.d("group", "getChildView: " + groupPosition + "**:**"
                + childPosition);
        final String childText = (String) getChild(groupPosition, childPosition);

        // Reuses the recycled row when one is given; otherwise inflates list_item without a
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
        }
        Switch imageBtn = (Switch) convertView
                .findViewById(R.id.toggle_switch);

        // For groups 0 and 1, child positions above 2 keep whatever switch visibility the recycled
        // row had.
        if (groupPosition == 0 || groupPosition == 1) {
            if (childPosition == 0) {
                Log.d("group", "childposition:0 ");
                imageBtn.setVisibility(View.VISIBLE);
            } else if ((childPosition == 1)
                    || (childPosition == 2)) {
                Log.d("group", "childposition:not 0 ");
                imageBtn.setVisibility(View.GONE);
            }
        } else {
            Log.d("group", "childposition:not 0 ");
            imageBtn.setVisibility(View.GONE);
        }

        // Only rows 1 and 2 of group 1 and every row of group 2 react to taps; the rest are made
        // non-clickable.
        if (groupPosition == 1) {
            if ((childPosition == 1)
                    || (childPosition == 2)) {
                convertView.setOnClickListener(
                        new GroupClickListener(this, groupPosition, childPosition));
            } else {
                convertView.setClickable(false);
            }
        } else if (groupPosition == 2) {
            convertView
                    .setOnClickListener(new ChildClickListener(this, groupPosition, childPosition));
        } else {
            convertView.setClickable(false);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setTypeface(DZDazzleApplication.getAppTypeface());
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Headers use the library typeface, while child rows use the app typeface.
        lblListHeader.setTypeface(DZDazzleApplication.getLibraryTypeface());
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
