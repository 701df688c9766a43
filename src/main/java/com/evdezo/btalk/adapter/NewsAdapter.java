package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.News;

import java.util.List;

/**
 * Always reports three rows, independent of the list passed in. Rows show the inflated layout as
 * is, and no item is read.
 */
public class NewsAdapter extends ArrayAdapter<News> {

	public NewsAdapter(Context context, List<News> objects) {
		super(context, R.layout.adapter_news, objects);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_news, parent,
					false);
		}

		
		return convertView;
	}

}
