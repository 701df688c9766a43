package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddNoticeActivity;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;
import java.util.List;

/**
 * Always reports three rows. Both the row click and the menu's second entry open AddNoticeActivity
 * with a new empty Writing.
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
	public int getCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_notice_management,
					parent, false);
		}
		convertView.findViewById(R.id.view_etc_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder etcSetting = new AlertDialog.Builder(getContext());
						// The handler below depends on this order: which == 1 is modify.
						String[] items = {
								getContext().getString(R.string.delete),
								getContext().getString(R.string.modify) };
						etcSetting.setItems(items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 1) {
											goAdd(new Writing());
										}
									}
								});
						etcSetting.show();
					}
				});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAdd(new Writing());
			}
		});

		return convertView;
	}

	/**
	 * The Writing travels as an Intent extra, so it must be Serializable or Parcelable.
	 */
	private void goAdd(Writing item) {

		Intent intent = new Intent(getContext(), AddNoticeActivity.class);
		intent.putExtra("item", item);
		getContext().startActivity(intent);
	}
}
