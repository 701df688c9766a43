/*
 * Lists user accounts for join management, with an optional text filter and a fast-scroll index
 * built from the initial of each nickname. getCount and getItem apply the same nickname, phone or
 * user-id match over the shared items list, so a position refers to the n-th matching user, and
 * setSearchText swaps the filter and refreshes the list. Each row shows the account's type and
 * join state. Admins also get a menu that sends a state change through UpdateUserStTask, whose
 * callback onUpdateUserSt writes the new state back into items.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.UpdateUserStTask;
import com.evdezo.btalk.dialog.UserJoinDetailsDialog;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserJoinManagementAdapter extends ArrayAdapter<User> implements SectionIndexer, UpdateUserStTask.IUpdateUserStListener {
	private ImageLoader imageLoader;

	/**
	 * alpabetList holds one entry per run of consecutive nicknames sharing an initial, in list
	 * order; indexMap maps the item index where each run starts to that initial.
	 */
	private List<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	/**
	 * First character of every alpabetList entry, joined in order; getSections and
	 * getPositionForSection both index into it.
	 */
	private String mSections = "";

	private String searchText = "";
	/**
	 * Same list object the ArrayAdapter superclass was given, so in-place edits here are also seen
	 * by super.getItem.
	 */
	private List<User> items = new ArrayList<User>();

	public UserJoinManagementAdapter(Context context, ArrayList<User> items) {
		super(context, R.layout.adapter_user_join_management, items);
		this.items = items;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.no_profile);

		// Sections are built only here, from the list as passed in; setSearchText and
		// onUpdateUserSt don't rebuild them.
		initChosung();
	}

	/**
	 * Scans nicknames in order, skipping empty ones, and opens a new section whenever the initial
	 * differs from the previous one. Example: initials A, A, B, A give alpabetList [A, B, A],
	 * indexMap {0: A, 2: B, 3: A} and mSections "ABA", so a letter that recurs after another one
	 * gets a second section.
	 */
	private void initChosung() {
		alpabetList.clear();
		indexMap.clear();

		String mLastChar = "";
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).getNickname().equals("")) {
				String firstChar = IndexUtil.getChoSung(items.get(i).getNickname());
				if (mLastChar.equals("") || !firstChar.equals(mLastChar)) {
					alpabetList.add(firstChar);
					indexMap.put(i, firstChar);
					mLastChar = firstChar;
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < alpabetList.size(); i++) {
			sb.append(alpabetList.get(i).charAt(0));
		}

		mSections = sb.toString();
	}

	@Override
	public int getCount() {
		// A blank or whitespace-only search text counts as no filter, so every item is counted.
		if (searchText.trim().equals(""))
			return items.size();

		int cnt = 0;
		// This test must stay identical to the one in getItem, or positions below getCount would
		// not line up with the matching users.
		for (int i = 0; i < items.size(); i++) {
			if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)
					|| StringMatcher.match(items.get(i).getUserId(), searchText)) {
				++cnt;
			}
		}

		return cnt;
	}

	@Override
	public User getItem(int position) {
		if (searchText.trim().equals("")) {
			return items.get(position);
		} else {
			int inPos = 0;
			for (int i = 0; i < items.size(); i++) {
				if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)
						|| StringMatcher.match(items.get(i).getUserId(), searchText)) {
					if (position == inPos) {
						return items.get(i);
					}
					++inPos;
				}
			}
		}

		// Reached only when a filter is set and position is at or past the number of matches; the
		// superclass is then asked for the unfiltered item at that index.
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_user_join_management, parent, false);
		}

		ImageView iv_profile = (ImageView) v.findViewById(R.id.iv_profile);
		TextView tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
		TextView tv_user_gb = (TextView) v.findViewById(R.id.tv_user_gb);
		TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
		TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		TextView tv_user_st = (TextView) v.findViewById(R.id.tv_user_st);

		tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname(), IndexUtil.getChoSungList(getItem(position).getNickname())));
		imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);

		// user_gb 1 and 2 get a bracketed type label; any other value clears the label.
		if (getItem(position).getUser_gb() == 1)
			tv_user_gb.setText("(" + getContext().getString(R.string.enterprise) + ")");
		else if (getItem(position).getUser_gb() == 2)
			tv_user_gb.setText("(" + getContext().getString(R.string.common) + ")");
		else
			tv_user_gb.setText("");

		// Join states R, S and P each get their own label and style; these are the same codes the
		// admin menu below sends.
		if (getItem(position).getUser_st().equals("R")) {
			tv_user_st.setText(getContext().getString(R.string.regular_member));
			tv_user_st.setTextColor(getContext().getResources().getColor(R.color.graySecond));
			tv_user_st.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.square_gray_line));
		} else if (getItem(position).getUser_st().equals("S")) {
			tv_user_st.setText(getContext().getString(R.string.join_stand_by));
			tv_user_st.setTextColor(getContext().getResources().getColor(R.color.grayPrimary));
			tv_user_st.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.square_gray_gray_line));
		} else if (getItem(position).getUser_st().equals("P")) {
			tv_user_st.setText(getContext().getString(R.string.join_postpone));
			tv_user_st.setTextColor(getContext().getResources().getColor(R.color.grayPrimary));
			tv_user_st.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.square_gray_gray_line));
		}

		tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

		View view_more = v.findViewById(R.id.view_more);
		// Only an admin (admin_fl "Y") sees the more button; otherwise its listener is cleared and
		// it is hidden, so a recycled row can't keep an earlier admin listener.
		if ("Y".equals(MainApplication.mUser.getAdmin_fl())) {
			view_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					// Order matters: which 0, 1 and 2 in the click handler below map to states R,
					// S and P, matching the labels here.
					String[] items = new String[] { getContext().getString(R.string.regular_member),
							getContext().getString(R.string.join_stand_by),
							getContext().getString(R.string.join_postpone) };

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// The task reports back through onUpdateUserSt with the id sent
								// here and the chosen state.
								new UpdateUserStTask(getContext(), String.valueOf(getItem(position).getId()), "R", UserJoinManagementAdapter.this)
										.execute();
							} else if (which == 1) {
								new UpdateUserStTask(getContext(), String.valueOf(getItem(position).getId()), "S", UserJoinManagementAdapter.this)
										.execute();
							} else if (which == 2) {
								new UpdateUserStTask(getContext(), String.valueOf(getItem(position).getId()), "P", UserJoinManagementAdapter.this)
										.execute();
							}
						}
					});

					builder.show();
				}
			});
			view_more.setVisibility(View.VISIBLE);
		} else {
			view_more.setOnClickListener(null);
			view_more.setVisibility(View.GONE);
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Casts the context to FragmentActivity, so the adapter has to be created with
				// such an activity for the details dialog to open.
				UserJoinDetailsDialog joinDetailsDialog = new UserJoinDetailsDialog(getContext(), getItem(position), UserJoinManagementAdapter.this);
				joinDetailsDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "item_details");
			}
		});

		return v;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Walks from the requested section back toward 0 until some nickname starts with that
		// section's letter. Section 0 always matches a leading digit 0-9 instead of its own
		// letter. Returns 0 when nothing matches.
		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0, count = getCount(); j < count; j++) {
				if (i == 0) {
					// numbers
					for (int k = 0; k <= 9; k++) {
						if (!getItem(j).getNickname().equals("")) {
							if (StringMatcher.match(String.valueOf(getItem(j).getNickname().charAt(0)), String.valueOf(k)))
								return j;
						}
					}
				} else {
					if (!getItem(j).getNickname().equals("")) {
						if (StringMatcher.match(String.valueOf(getItem(j).getNickname().charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int pos) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// One single-character string per character of mSections, in section order; these are the
		// labels a fast-scroll indexer shows.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		// Refreshing makes the list call getCount and getItem again under the new filter.
		this.searchText = searchText;
		notifyDataSetChanged();
	}

	@Override
	public void onUpdateUserSt(RequestResult pRequestResult, String ids, String state) {
		if (pRequestResult != null) {
			if ("0".equals(pRequestResult.get_STATUS())) {
				String[] idsArr = ids.split(",");

				for (int i = 0; i < idsArr.length; i++) {
					for (int j = 0; j < items.size(); j++) {
						if (idsArr[i].equals(String.valueOf(items.get(j).getId()))) {
							items.get(j).setUser_st(state);
							break;
						}
					}
				}

				ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_success_msg));
			} else {
				ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_fail_msg));
			}

			notifyDataSetChanged();
		}
	}
}
