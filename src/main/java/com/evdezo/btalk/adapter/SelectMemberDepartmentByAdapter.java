/*
 * Shows users in an expandable list, with groups built by SortUtil.convertGroupBy from a copy of
 * the given users; groups are the parents and their user lists the children. A group row handles
 * its own taps, expanding or collapsing itself. Child rows show only nicknames; they are not
 * selectable and their click listener does nothing. The animated base class calls getRealChildView
 * and getRealChildrenCount in place of the usual child methods.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Members under each of their departments (groups), for choosing; members of none come last.
 */
public class SelectMemberDepartmentByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private  Context mContext;
    /**
     * Built once in the constructor, so later changes to the caller's list are not seen.
     */
    private ArrayList<Group> groups;


    public SelectMemberDepartmentByAdapter(Context context, List<User> items) {
        mContext = context;
        // Copies the list, so convertGroupBy works on its own list rather than the caller's.
        groups = SortUtil.convertGroupBy(context, new ArrayList<User>(items));
    }



    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_select_member_group, parent, false);


        ImageView ivIndicator = convertView.findViewById(R.id.iv_indicator);

        // An expanded group shows the expand-more icon; a collapsed one shows expand-less.
        if(isExpanded)
            ivIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        else
            ivIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        TextView tvIndex = convertView.findViewById(R.id.tv_index);
        // Only the first group shows the index label; the others use INVISIBLE, which keeps the
        // space so names stay aligned.
        if(groupPosition == 0)
            tvIndex.setVisibility(View.VISIBLE);
        else
            tvIndex.setVisibility(View.INVISIBLE);

        TextView tvMemberGroupNm = convertView.findViewById(R.id.tv_group_name);

        tvMemberGroupNm.setText(getGroup(groupPosition).getGroup_nm());

        // Assumes the parent is an ExpandableListView; the row toggles its own group instead of
        // relying on the list's group click handling.
        final ExpandableListView listView = (ExpandableListView) parent;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView.isGroupExpanded(groupPosition))
                    listView.collapseGroup(groupPosition);
                else
                    listView.expandGroup(groupPosition);
            }
        });

        return convertView;
    }


    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        // The child layout's root must be a TextView, since the view is cast to one below.
        if(convertView == null)
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_select_member_group_by, parent, false);
        ((TextView) convertView).setText(getChild(groupPosition, childPosition).getNickname());

        // An empty listener still makes the row clickable, so taps stop at the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Read from each group's user list, so a group with no users shows no children.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the model's getId, although hasStableIds reports false.
        return getGroup(groupPosition).getId();
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }
}
