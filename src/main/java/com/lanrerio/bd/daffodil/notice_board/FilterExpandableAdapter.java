/*
 * Backs a two-level expandable list. Group rows come from groupNames in order, and each group's
 * children come from childNames under the key equal to that group's string. Both view methods
 * reuse the convertView when one is given and otherwise inflate the group or child layout. They
 * then set the layout's single TextView from getGroup or getChild.
 */
package com.lanrerio.bd.daffodil.notice_board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanrerio.bd.daffodil.R;

import java.util.HashMap;
import java.util.List;

/**
 * Notice-board filter: groups are faculties or offices, children the departments under each,
 * looked up by the group's display name.
 */
public class FilterExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupNames;
    private HashMap<String, List<String>> childNames;

    public FilterExpandableAdapter(Context context, List<String> groupNames, HashMap<String, List<String>> childNames) {
        this.context = context;
        this.groupNames = groupNames;
        this.childNames = childNames;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group name must be a key in childNames. Otherwise get returns null and this line
        // throws NullPointerException. For example, with groups ["A", "B"] and only "A" mapped,
        // asking for the count of group 1 fails.
        return childNames.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childNames.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is just the position. Because hasStableIds returns false, the list does not rely
        // on ids staying the same when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only within its group: the first child of every group gets 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_group_notice_filter, parent, false);
        }
        TextView groupText = convertView.findViewById(R.id.textView_notice_filter_group);
        groupText.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_item_notice_filter, parent, false);
        }
        TextView childText = convertView.findViewById(R.id.textView_notice_filter_child);
        childText.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child taps pick a category in DiuNoticeActivity, so every child must be selectable.
        return true;
    }
}
