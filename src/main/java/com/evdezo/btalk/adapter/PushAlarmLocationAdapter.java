/*
 * Lists locations by address, latitude and longitude in recycled adapter_pushalarm_location rows,
 * with an optional search filter. While searchText is non-blank, getCount and getItem expose only
 * locations whose address, or latitude or longitude as text, StringMatcher accepts. getView
 * highlights the search text in each field. setSearchText stores the filter and notifies the list
 * to ask again. OnDelCompleted reports a delete result and needs the context to be a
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
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushAlarmLocationAdapter extends ArrayAdapter<Location> implements DelBeaconTask.IDelCompleteListener {
	private List<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";
	private String searchText = "";
	private List<Location> items = new ArrayList<Location>();

	public PushAlarmLocationAdapter(Context context, ArrayList<Location> data) {
		super(context, R.layout.adapter_pushalarm_location, data);
		// The given list is held by reference and shared with the base adapter.
		this.items = data;
	}

	@Override
	public int getCount() {
		if (searchText.trim().equals(""))
			return items.size();
		else {
			int count = 0;
			// Coordinates are matched as their full String.valueOf text, not the three-decimal
			// form shown in getView; this test must stay identical to getItem's.
			for (int i = 0; i < items.size(); i++) {//지번 또는 위도 또는 경도에서 검색어를 찾으면 카운트 증가
				if( StringMatcher.match(items.get(i).getAddress(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLatitude()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLongitude()), searchText)) {
							count++;
				}
			}
			return count;
		}
	}

	@Override
	public Location getItem(int position) {
		if (searchText.trim().equals(""))
			return items.get(position);
		else {
			int l_position = 0;                    // 검색된 포지션값
			// Returns the position-th match in list order, e.g. with [A match, B no match, C
			// match], position 1 skips B and returns C.
			for (int i = 0; i < items.size(); i++) {
				if( StringMatcher.match(items.get(i).getAddress(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLatitude()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLongitude()), searchText)) {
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
		// A recycled row is reused; all three TextViews are reset below so nothing from the
		// previous location remains.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_pushalarm_location, parent, false);
		}
		

		TextView address_tv = (TextView) convertView.findViewById(R.id.tv_address);
		TextView latitude_tv = (TextView) convertView.findViewById(R.id.tv_latitude);
		TextView longitude_tv = (TextView) convertView.findViewById(R.id.tv_longitude);

		// search
		address_tv.setText(SearchUtil.searchHighlight(searchText, getItem(position).getAddress(), IndexUtil.getChoSungList(getItem(position).getAddress())));
		// Coordinates are shown rounded to three decimals in the default locale, e.g. 37.56651
		// shows as "37.567", while the filter matched the unrounded "37.56651". The highlight
		// works on the rounded text.
		latitude_tv.setText(SearchUtil.searchHighlight(searchText, String.format("%.3f", getItem(position).getLatitude()), String.format("%.3f", getItem(position).getLatitude())));
		longitude_tv.setText(SearchUtil.searchHighlight(searchText, String.format("%.3f", getItem(position).getLongitude()), String.format("%.3f", getItem(position).getLongitude())));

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
