package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.List;

/**
 * Fixed layout of two groups with three children each, ignoring the list given to the constructor.
 * getGroup and getChild return null and all ids are 0.
 */
public class SelectMemberDepartmentByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private  Context mContext;


    public SelectMemberDepartmentByAdapter(Context context, List<User> items) {
        mContext = context;
    }



    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_select_member_group, parent, false);


        ImageView ivIndicator = convertView.findViewById(R.id.iv_indicator);

        // Expanded groups show the expand-more icon; collapsed ones show expand-less.
        if(isExpanded)
            ivIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        else
            ivIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));

        TextView tvIndex = convertView.findViewById(R.id.tv_index);
        // INVISIBLE keeps the label's space, so only the first group shows it while rows stay
        // aligned.
        if(groupPosition == 0)
            tvIndex.setVisibility(View.VISIBLE);
        else
            tvIndex.setVisibility(View.INVISIBLE);

        TextView tvMemberGroupNm = convertView.findViewById(R.id.tv_group_name);

        // Every group shows this same name.
        tvMemberGroupNm.setText("경영지원팀");

        // The listener makes the row clickable, so the click is handled here and not by the list's
        // own group handling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return convertView;
    }


    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        if(convertView == null)
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_select_member_group_by, parent, false);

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
        // All ids are 0, so they cannot be stable.
        return false;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 3;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
}
