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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.List;

/**
 * Groups and children here do not depend on the items passed in: there are always two groups of
 * three children each.
 */
public class MemberDepartmentByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;
    public MemberDepartmentByAdapter(Context context, List<User> items) {
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group, parent, false);
        }

        ImageView iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // An expanded group shows the expand_more icon and a collapsed one shows expand_less.
        if (isExpanded)
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        else
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        // Only the first group shows the index label. INVISIBLE, unlike GONE, keeps its space in
        // the other rows.
        if(groupPosition==0)
            tv_index.setVisibility(View.VISIBLE);
        else
            tv_index.setVisibility(View.INVISIBLE);

        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText("경영지원팀");

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 3;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Children use the location-user row layout, with no data bound to it.
            convertView = inflater.inflate(R.layout.adapter_location_user, parent, false);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile screen with no item extra.
                Intent intent = new Intent(mContext, ProfileDetailsActivity.class);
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
        // The list reports no child as selectable; the row's own click listener handles taps
        // instead.
        return false;
    }
}
