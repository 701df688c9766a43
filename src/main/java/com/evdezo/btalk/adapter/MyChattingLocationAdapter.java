/*
 * Lists chat locations, one row each with its full name, the latest entry time and the first entry
 * time. setSearchText stores a filter string. getCount and getItem count only the locations whose
 * full name contains it, so view positions index the matches, not the backing list. Rows are
 * reused through convertView and fully rebound on each call.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChattingLocationAdapter extends ArrayAdapter<ChattingLocation> {

	private List<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";

	/**
	 * Blank means no filter. It must not be null, because it is trimmed on every count and lookup.
	 */
	private String searchText = "";

	private ArrayList<ChattingLocation> items = new ArrayList<ChattingLocation>();

	public MyChattingLocationAdapter(Context context,
			ArrayList<ChattingLocation> objects) {
		super(context, R.layout.adapter_my_chatting_location, objects);
		this.items = objects;
	}

	@Override
	public int getCount() {
		if (searchText.trim().equals("")) {
			return items.size();
		} else {
			int cnt = 0;
			for (int i = 0; i < items.size(); i++) {
				// Example: with Seoul, Busan and Seoul Station and the search "Seoul", the count
				// is 2.
				if (items.get(i).getFull_nm().contains(searchText)) {
					cnt++;
				}
			}
			return cnt;
		}
	}

	@Override
	public ChattingLocation getItem(int position) {
		if (searchText.trim().equals("")) {
			return items.get(position);
		} else {
			// position counts only the items whose name matches the search text
			int cnt = 0;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getFull_nm().contains(searchText)) {
					if (position == cnt) {
						return items.get(i);
					}
					cnt++;
				}
			}
			// Used only when position is past the last match, and it returns the item at that raw
			// backing index.
			return super.getItem(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when there is no row to reuse. Every text field is set below, so a reused
		// row keeps no stale text.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.adapter_my_chatting_location, parent, false);
		}
		TextView tv_full_nm = (TextView) convertView
				.findViewById(R.id.tv_full_nm);
		TextView tv_updated_time = (TextView) convertView
				.findViewById(R.id.tv_updated_time);
		TextView tv_created_time = (TextView) convertView
				.findViewById(R.id.tv_created_time);

		tv_full_nm.setText(SearchUtil.searchHighlight(searchText,
				getItem(position).getFull_nm()));
		// Without a positive updated_time, the latest-entry line falls back to created_time, so
		// both lines show the same moment.
		if (getItem(position).getUpdated_time() > 0) {

			tv_updated_time.setText("최근 입장 일시 : "
					+ DateUtil.longToFormat(getItem(position).getUpdated_time(),
							"yyyy.MM.dd HH:mm"));
		} else {
			tv_updated_time.setText("최근 입장 일시 : "
					+ DateUtil.longToFormat(getItem(position).getCreated_time(),
							"yyyy.MM.dd HH:mm"));

		}
		tv_created_time.setText("최초 입장 일시 : "
				+ DateUtil.longToFormat(getItem(position).getCreated_time(),
						"yyyy.MM.dd HH:mm"));

		return convertView;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		// Makes the list re-query count and rows under the new filter.
		notifyDataSetChanged();
	}
}
