package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.WritingDetailsActivity;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;
import java.util.List;

/**
 * Always reports three rows, independent of the list passed in. menuName is set only by the
 * three-argument constructor and stays "" otherwise.
 */
public class NoticeAdapter extends ArrayAdapter<Writing> {

	String menuName = "";

	public NoticeAdapter(Context context, ArrayList<Writing> objects,
			String menuName) {
		super(context, R.layout.adapter_notice, objects);
		this.menuName = menuName;
	}

	public NoticeAdapter(Context context, List<Writing> objects) {
		super(context, R.layout.adapter_notice, objects);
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
			convertView = inflater.inflate(R.layout.adapter_notice, parent,
					false);
		}
		// Set on every bind, replacing the listener of a recycled row. A click opens the details
		// screen with a new empty Writing, not the row's item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAdd(new Writing());
			}
		});

		return convertView;
	}

	private void goAdd(Writing item) {
		Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
		intent.putExtra("item", item);
		getContext().startActivity(intent);
	}

}
