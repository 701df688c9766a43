/*
 * Shows a read-only list of phone numbers, labeled 전화번호1, 전화번호2 and so on by position, each
 * formatted with PhoneNumberUtils. getView reads through getItem, the superclass list. setItems
 * replaces only this class's items field, which getItems returns.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Phone;

import java.util.ArrayList;

public class PhoneAdapter extends ArrayAdapter<Phone> {

	private Context context;
	private ArrayList<Phone> items;

	public PhoneAdapter(Context context, ArrayList<Phone> objects) {
		super(context, R.layout.adapter_phone, objects);
		this.context = context;
		this.items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, overwriting convertView.
		convertView = inflater.inflate(R.layout.adapter_phone, parent, false);
		TextView tv_label = (TextView) convertView.findViewById(R.id.tv_label);
		TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);

		// The label number is position plus 1, so the first row reads 전화번호1.
		tv_label.setText("전화번호" + (position + 1));

		// A null or empty number leaves the text blank instead of calling the formatter.
		if (getItem(position).getPhone() == null
				|| getItem(position).getPhone().equals("")) {
			tv_phone.setText("");
		} else {
			tv_phone.setText(PhoneNumberUtils.formatNumber(getItem(position).getPhone()));
		}

		return convertView;
	}

	@Override
	public void add(Phone item) {
		super.add(item);
	}

	public ArrayList<Phone> getItems() {
		return items;
	}

	public void setItems(ArrayList<Phone> items) {
		this.items = items;
	}

}
