/*
 * Admin list of notices whose rows reuse convertView and show the content and preformatted time. A
 * settings view on each row opens a two-entry dialog. Deletion runs DelWritingTask and removes the
 * notice from the adapter only after the reply arrives with status "0". Editing and the plain row
 * tap both go through goAdd.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddNoticeActivity;
import com.evdezo.btalk.asyncTask.DelWritingTask;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a notice. Both the row click and the menu's second entry open AddNoticeActivity with
 * the row's notice; the first entry deletes it.
 */
public class NoticeManagementAdapter extends ArrayAdapter<Writing> {

	String menuName = "";

	public NoticeManagementAdapter(Context context,
			ArrayList<Writing> objects, String menuName) {
		super(context, R.layout.adapter_notice_management, objects);
		this.menuName = menuName;
	}

	public NoticeManagementAdapter(Context context, List<Writing> objects) {
		super(context, R.layout.adapter_notice_management, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_notice_management,
					parent, false);
		}
		Writing item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.tv_created_time)).setText(item.getCreated_time_format());
		// Dialog entries are delete then modify, so which is 0 for delete and 1 for modify. Any
		// index other than 1 deletes.
		convertView.findViewById(R.id.view_etc_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder etcSetting = new AlertDialog.Builder(getContext());
						String[] items = {
								getContext().getString(R.string.delete),
								getContext().getString(R.string.modify) };
						etcSetting.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 1) {
											goAdd(getItem(position));
										} else {
											delete(getItem(position));
										}
									}
								});
						etcSetting.show();
					}
				});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAdd(getItem(position));
			}
		});

		return convertView;
	}

	/**
	 * item is final so the task callback can capture it. remove matches by equals on that Writing,
	 * not by position, so a list that shifted while the request ran still loses the right notice.
	 */
	private void delete(final Writing item) {
		new DelWritingTask(getContext(), item.getId(), new DelWritingTask.OnRequestDelWritingListener() {
			@Override
			public void onResultDelWriting(RequestResult requestResult) {
				// A null result or any status other than "0" leaves the notice in place and shows
				// nothing.
				if (requestResult != null && "0".equals(requestResult.get_STATUS())) remove(item);
			}
		}).execute();
	}

	private void goAdd(Writing item) {

		Intent intent = new Intent(getContext(), AddNoticeActivity.class);
		intent.putExtra("item", item);
		getContext().startActivity(intent);
	}
}
