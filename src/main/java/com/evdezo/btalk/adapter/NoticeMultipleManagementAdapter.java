package com.evdezo.btalk.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a notice. Each row has a checkbox that a tap anywhere on the row toggles.
 */
public class NoticeMultipleManagementAdapter extends ArrayAdapter<Writing> {

	String menuName = "";

	private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

	public NoticeMultipleManagementAdapter(Context context,
			ArrayList<Writing> objects, String menuName) {
		super(context, R.layout.adapter_notice_multiple_management, objects);
		this.menuName = menuName;
	}

	public NoticeMultipleManagementAdapter(Context context,
			List<Writing> objects) {
		super(context, R.layout.adapter_notice_multiple_management, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.adapter_notice_multiple_management, parent, false);
		}

		Writing item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_created_time)).setText(item.getCreated_time_format());
		// Final so the click listener can capture it. Check state is kept per position and
		// rebound here, so a recycled row shows the state of its current notice.
		final AppCompatCheckBox checkbox = ((AppCompatCheckBox) convertView
				.findViewById(R.id.checkbox));
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(checkedPositions.get(position));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedPositions.put(position, isChecked);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkbox.setChecked(!checkbox.isChecked());
			}
		});

		return convertView;
	}
}
