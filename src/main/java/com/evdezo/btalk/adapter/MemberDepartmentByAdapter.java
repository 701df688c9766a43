/*
 * Shows members grouped under departments in an expandable list. SortUtil.convertGroupBy builds
 * the groups from a copy of the user list. The AnimatedExpandableListAdapter base asks for real
 * child counts and views through getRealChildrenCount and getRealChildView. Group rows show a name
 * and an expand indicator; member rows show name and phone, and tapping one opens the member's
 * profile.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Members under each of their departments (groups); members of none come last.
 */
public class MemberDepartmentByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;
    private ArrayList<Group> groups;
    public MemberDepartmentByAdapter(Context context, List<User> items) {
        mContext = context;
        // A new ArrayList is passed, so the grouping works on a shallow copy and the caller's list
        // order is left alone.
        groups = SortUtil.convertGroupBy(context, new ArrayList<User>(items));
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group, parent, false);
        }

        ImageView iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // The expanded state shows the expand_more icon and the collapsed state expand_less.
        if (isExpanded)
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        else
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        // Only the first group shows the index label; the others keep its space with INVISIBLE.
        if(groupPosition==0)
            tv_index.setVisibility(View.VISIBLE);
        else
            tv_index.setVisibility(View.INVISIBLE);

        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText(getGroup(groupPosition).getGroup_nm());

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the location-user row layout but fills only name and phone; its other views
            // keep their layout defaults.
            convertView = inflater.inflate(R.layout.adapter_location_user, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_user_nm)).setText(getChild(groupPosition, childPosition).getUser_nm());
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(getChild(groupPosition, childPosition).getPhone());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileDetailsActivity.class);
                intent.putExtra("item", getChild(groupPosition, childPosition));
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; the row's own click listener handles taps
        // instead.
        return false;
    }
}
