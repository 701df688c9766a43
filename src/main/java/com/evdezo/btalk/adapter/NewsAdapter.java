/*
 * Keeps no list of its own: getItem reads the list given to the superclass. getView reuses
 * convertView and rebinds all three text fields, so a recycled row shows no stale text.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.News;
import com.evdezo.btalk.myUtils.DateUtil;

import java.util.List;

/**
 * One row per notice: its title, date and content.
 */
public class NewsAdapter extends ArrayAdapter<News> {
	public NewsAdapter(Context context, List<News> objects) {
		super(context, R.layout.adapter_news, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_news, parent,
					false);
		}

		// The date is the item's created_time, a long passed to DateUtil with the pattern
		// yyyy.MM.dd.
		News item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(DateUtil.longToFormat(item.getCreated_time(), "yyyy.MM.dd"));
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		return convertView;
	}

}
