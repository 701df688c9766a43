/*
 * Feeds an animated expandable list with one header per Group in items and one row per user in
 * that group's user list. A header shows the group name, an indicator for its expanded state and
 * the user count. A row shows nickname, rank and formatted phone. Tapping a row passes the
 * screen's own group and that user to AuthorityMemberManagementAdapter.openAuthority, so every row
 * opens its authorities in the same group, whichever header it sits under.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * Users under each of their groups; a user row opens the user's authorities in the group the
 * screen was opened for.
 */
public class AuthorityMemberGroupByManagementAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context mContext;
    private ArrayList<Group> items;
    /**
     * The group the screen was opened for, as opposed to the header entries in items; every row
     * tap sends this one.
     */
    private Group group;

    public AuthorityMemberGroupByManagementAdapter(Context context, ArrayList<Group> items, Group group) {
        mContext = context;
        this.items = items;
        this.group = group;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Counts the header's own user list, so a group with an empty list shows a header with 0
        // and no rows.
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
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_group, parent, false);
        }
        ((ImageView) v.findViewById(R.id.iv_indicator)).setImageResource(isExpanded ? R.drawable.ic_expand_more_black_24dp : R.drawable.ic_expand_less_black_24dp);
        // The shared group layout has an index view that this list keeps hidden.
        v.findViewById(R.id.view_index).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tv_group_name)).setText(getGroup(groupPosition).getGroup_nm());
        ((TextView) v.findViewById(R.id.tv_count)).setText(String.valueOf(getRealChildrenCount(groupPosition)));
        return v;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_member_management, parent, false);
        }
        // Final so the click listener below captures the user bound in this call, not whatever a
        // recycled view showed before.
        final User user = getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.tv_user_nm)).setText(user.getNickname());
        ((TextView) v.findViewById(R.id.tv_info)).setText(user.getRank_nm());
        ((TextView) v.findViewById(R.id.tv_phone)).setText(PhoneNumberUtils.formatNumber(user.getPhone()));
        // The shared member layout's more button is not used here.
        v.findViewById(R.id.view_more).setVisibility(View.GONE);
        // The listener is replaced on every bind so a recycled row never opens the previous user.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field group rather than getGroup(groupPosition); in the rank subclass
                // the headers are built from ranks, so only the field holds a real group.
                AuthorityMemberManagementAdapter.openAuthority(mContext, group, user);
            }
        });
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as list items; the row's own click listener handles taps.
        return false;
    }
}
