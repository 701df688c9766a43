/*
 * Feeds an animated expandable list in which each group is a Rank and each child is one User from
 * that rank's user list. Group rows show the rank name, its member count and an expand indicator.
 * Child rows show a member's name and phone, and open a profile screen or place a phone call when
 * tapped. Every lookup goes through getGroup, so a group position indexes straight into items and
 * a child position into that rank's user list, with no copying or filtering.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class MemberRankByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	/**
	 * Used to inflate rows, load drawables and start activities from row clicks.
	 */
	private Context mContext;
	private ArrayList<Rank> items = new ArrayList<Rank>();

	public MemberRankByAdapter(Context context, ArrayList<Rank> items) {
		mContext = context;
		// The caller's list is kept by reference, so the adapter reads whatever that list holds at
		// each call.
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A rank whose user list is empty yields a group with no children, and its count shows 0.
		return getGroup(groupPosition).getUserList().size();
	}

	@Override
	public Rank getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public User getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getUserList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return items.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getUserList().get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from the models on every call and are not promised stable, so the list view may
		// not match rows by id across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		// A recycled view keeps its old content, so every field below is set again on each bind,
		// not only after inflation.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_group, parent, false);
		}

		ImageView iv_indicator = (ImageView) v.findViewById(R.id.iv_indicator);
		if (isExpanded) {
			iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
		} else {
			iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
		}

		v.findViewById(R.id.view_index).setVisibility(View.GONE);
		TextView tv_index = (TextView) v.findViewById(R.id.tv_index);
		TextView tv_count = (TextView) v.findViewById(R.id.tv_count);

		// Only the first group shows the index label; INVISIBLE rather than GONE keeps its space
		// so later group rows line up with the first.
		if (groupPosition == 0) {
			tv_index.setVisibility(View.VISIBLE);
		} else {
			tv_index.setVisibility(View.INVISIBLE);
		}

		TextView tv_group_name = (TextView) v.findViewById(R.id.tv_group_name);
		tv_group_name.setText(getGroup(groupPosition).getRank_nm());
		tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));

		return v;
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_location_user, parent, false);
		}

		TextView tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
		TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
		TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		TextView tv_receive = (TextView) v.findViewById(R.id.tv_receive);
		AppCompatButton btn_call = (AppCompatButton) v.findViewById(R.id.btn_call);
		AppCompatButton btn_chatting = (AppCompatButton) v.findViewById(R.id.btn_chatting);

		tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());
		tv_info.setText("");
		tv_phone.setText(getChild(groupPosition, childPosition).getPhone());

		// Listeners are set again on every bind, so a recycled row acts on the member now at these
		// positions rather than the one it showed before.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileDetailsActivity.class);
				intent.putExtra("item", getChild(groupPosition, childPosition));
				mContext.startActivity(intent);
			}
		});

		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a tel: URI from the phone, so a phone of 123 gives tel:123; ACTION_CALL
				// places the call directly instead of opening the dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getChild(groupPosition, childPosition).getPhone()));
				mContext.startActivity(callIntent);
			}
		});

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable through the list; taps are handled only by the listeners
		// attached in getRealChildView.
		return false;
	}
}
