/*
 * Lists beacons by UUID, major and minor in recycled adapter_pushalarm_beacon rows, with an
 * optional search filter. While searchText is non-blank, getCount and getItem expose only beacons
 * whose UUID, or major or minor as decimal text, StringMatcher accepts. getView then highlights
 * the search text in all three fields. setSearchText stores the filter and notifies the list to
 * ask again. OnDelCompleted handles a delete result and needs the context to be a
 * BeaconManagementActivity.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddBeaconActivity;
import com.evdezo.btalk.activity.BeaconManagementActivity;
import com.evdezo.btalk.asyncTask.DelBeaconTask;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushAlarmBeaconAdapter extends ArrayAdapter<Beacon> implements DelBeaconTask.IDelCompleteListener {
	private List<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";
	private String searchText = "";
	private List<Beacon> items = new ArrayList<Beacon>();

	public PushAlarmBeaconAdapter(Context context, ArrayList<Beacon> data) {
		super(context, R.layout.adapter_pushalarm_beacon, data);
		// The given list is held by reference and shared with the base adapter.
		this.items = data;
	}

	@Override
	public int getCount() {
		if (searchText.trim().equals(""))
			return items.size();
		else {
			int count = 0;
			// This test must stay identical to the one in getItem, or a position below the count
			// could land past the last match.
			for (int i = 0; i < items.size(); i++) {//UUID 또는 major 또는 minor에서 검색어를 찾으면 카운트 증가
				if( StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
							count++;
				}
			}
			return count;
		}
	}

	@Override
	public Beacon getItem(int position) {
		if (searchText.trim().equals(""))
			return items.get(position);
		else {
			int l_position = 0;                    // 검색된 포지션값
			// Returns the position-th match in list order, e.g. with beacons [A match, B no match,
			// C match], position 1 skips B and returns C.
			for (int i = 0; i < items.size(); i++) {
				if( StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
					if (position == l_position) {
						return items.get(i);
					}
					l_position++;
				}
			}
			// Reached only for a position beyond the matches; returns the unfiltered element at
			// that raw index.
			return super.getItem(position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; all three TextViews are reset below so nothing from the
		// previous beacon remains.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_pushalarm_beacon, parent, false);
		}

		TextView uuid_tv = (TextView) convertView.findViewById(R.id.tv_uuid);
		TextView major_tv = (TextView) convertView.findViewById(R.id.tv_major);
		TextView minor_tv = (TextView) convertView.findViewById(R.id.tv_minor);


				// search
		uuid_tv.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUuid(), getItem(position).getUuid()));
		// Major and minor are shown and highlighted as the same decimal text the filter matches
		// against.
		major_tv.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMajor()), String.valueOf(getItem(position).getMajor())));
		minor_tv.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMinor()), String.valueOf(getItem(position).getMinor())));

		return convertView;
	}

	@Override
	public void OnDelCompleted(RequestResult result) {
		// A null result or a status other than "0" shows the failure toast; "0" refreshes
		// BeaconManagementActivity first, then shows success.
		if (result != null) {
			if ("0".equals(result.get_STATUS())) {
				((BeaconManagementActivity) getContext()).refresh();
				ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
			} else {
				ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
			}
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}

	private void goAdd(Beacon item) {
		Intent intent = new Intent(getContext(), AddBeaconActivity.class);
		intent.putExtra("item", item);
		((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_BEACON);
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		// Notifying makes the list call getCount and getItem again under the new filter.
		notifyDataSetChanged();
	}

}
