/*
 * Shows ranks as groups and their members as children for member management. Each child's "more"
 * menu offers modify, delete and authority management for that member. Modify and a plain row tap
 * both open the member form through goAdd with the adapter's group and the user; authority
 * management opens its own screen with the same two extras. Delete asks for confirmation, then
 * runs DelUserTask with this adapter as listener, and OnDelCompleted reloads the hosting
 * MemberManagementActivity or shows a failure toast. Group rows show the rank name, member count
 * and an expand indicator.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddAuthorityActivity;
import com.evdezo.btalk.activity.AddMemberActivity;
import com.evdezo.btalk.activity.MemberManagementActivity;
import com.evdezo.btalk.asyncTask.DelUserTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.AuthorityUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class MemberRankByManagementAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelUserTask.IDelCompleteListener {

	private Context mContext;
	private ArrayList<Rank> items = new ArrayList<Rank>();
	/**
	 * Sent with every screen opened from a row and checked before deleting; when it is null the
	 * delete path skips the authority check and lets the delete go ahead.
	 */
	private Group group = new Group();

	public MemberRankByManagementAdapter(Context context, ArrayList<Rank> items, Group group) {
		mContext = context;
		// The list is kept by reference, so later changes to it are what the adapter reads.
		this.items = items;
		this.group = group;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// A rank with an empty user list gives a group with no children and a count of 0.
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
		// Ids are read from the models each call and are not promised stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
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

		// INVISIBLE rather than GONE keeps the label's space, so group rows after the first stay
		// aligned with it.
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

		// A recycled view keeps old content and listeners, so all text and listeners below are set
		// again on every bind.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_member_management, parent, false);
		}

		TextView tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
		TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
		TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);

		tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());
		tv_info.setText("");
		tv_phone.setText(getChild(groupPosition, childPosition).getPhone());

		v.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
				// The items are built in this order, so which values 0, 1 and 2 below mean modify,
				// delete and authority management.
				builder.setItems(new String[] { mContext.getString(R.string.modify), mContext.getString(R.string.delete), mContext.getString(R.string.authority_management) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							goAdd(getChild(groupPosition, childPosition));
						} else if (which == 1) {
							// deleting needs the "D" status of the user management authority in this group
							if (group == null || AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_USER_MANAGEMENT.name(), "D")) {
								// A second dialog confirms the delete; the task starts only from
								// the positive button, so cancelling or dismissing removes
								// nothing.
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
								builder.setMessage(R.string.del_q);
								builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Passing this adapter as the listener is what routes the
										// task's result into OnDelCompleted.
										new DelUserTask(mContext, getChild(groupPosition, childPosition), MemberRankByManagementAdapter.this).execute();
									}
								});
								// The empty handler only lets the dialog close.
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.show();
							} else {
								// Without the authority the dialog is never shown and the user
								// only sees this message.
								ToastUtil.show(mContext, mContext.getString(R.string.no_delete_authority_msg));
							}

						} else if (which == 2) {
							Intent intent = new Intent(mContext, AddAuthorityActivity.class);
							intent.putExtra("group", group);
							intent.putExtra("item", getChild(groupPosition, childPosition));
							mContext.startActivity(intent);
						}
					}
				});
				builder.show();
			}
		});

		// A row tap does the same as choosing modify from the menu.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAdd(getChild(groupPosition, childPosition));
			}
		});

		return v;
	}

	/**
	 * Opens the member form for an existing user, passing the adapter's group under "group" and
	 * the user under "item".
	 */
	private void goAdd(User item) {
		Intent intent = new Intent(mContext, AddMemberActivity.class);
		intent.putExtra("group", group);
		intent.putExtra("item", item);
		mContext.startActivity(intent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void OnDelCompleted(RequestResult result) {
		// Status "0" is the success case; any other status, including null, shows the failure
		// toast. On success the context is cast to MemberManagementActivity, so the adapter must
		// be built with that activity for the list to reload.
		if ("0".equals(result.get_STATUS())) {
			((MemberManagementActivity) mContext).refresh();
			ToastUtil.show(mContext, mContext.getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(mContext, mContext.getString(R.string.del_fail_msg));
		}
	}
}
