/*
 * Binds notices to rows that reuse convertView and set the content and preformatted time on every
 * bind. A tap passes the notice under the key "item" to the details screen.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.WritingDetailsActivity;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a notice; a row opens it in WritingDetailsActivity. menuName is set only by the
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_notice, parent,
					false);
		}
		// getCreated_time_format supplies a string that is already formatted, so no date pattern
		// is applied here.
		Writing item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_created_time)).setText(item.getCreated_time_format());
		// Set on every bind, replacing the listener of a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getItem runs at tap time and returns whatever sits at this position when the row
				// is tapped.
				goAdd(getItem(position));
			}
		});

		return convertView;
	}

	private void goAdd(Writing item) {
		Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
		// Writing must be Serializable or Parcelable for putExtra to take it.
		intent.putExtra("item", item);
		getContext().startActivity(intent);
	}

}
