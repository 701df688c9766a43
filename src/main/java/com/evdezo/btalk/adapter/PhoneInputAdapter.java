/*
 * Editable list of phone numbers. Each row has an EditText that formats input as a phone number
 * and writes it back into that row's Phone, plus an X button that removes the row. Removal works
 * on items, the list handed to the constructor. The ListView given at construction is then resized
 * through ListViewUtil before the adapter is notified.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Phone;
import com.evdezo.btalk.myUtils.ListViewUtil;

import java.util.ArrayList;

public class PhoneInputAdapter extends ArrayAdapter<Phone> {

	private Context context;
	private ArrayList<Phone> items;
	private ListView list;

	public PhoneInputAdapter(Context context, ListView list,
			ArrayList<Phone> objects) {
		super(context, R.layout.adapter_phone_input, objects);
		this.context = context;
		this.list = list;
		this.items = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are always inflated fresh, so each EditText gets exactly one watcher. Reusing
		// convertView would stack a new watcher on it at every bind.
		convertView = inflater.inflate(R.layout.adapter_phone_input, parent,
				false);
		final EditText edittext = ((EditText) convertView
				.findViewById(R.id.edittext));

		edittext.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);

				String phone = edittext.getText().toString();

				// Skips the write when position is no longer inside items, for example position 2
				// once only two numbers remain.
				if (position < items.size()) {
					getItem(position).setPhone(phone);
				}
			}
		});

		Button btn_x = ((Button) convertView.findViewById(R.id.btn_x));

		// Set after the watcher is attached, so the initial text also passes through onTextChanged
		// and is written back to the same Phone.
		edittext.setText(getItem(position).getPhone());

		btn_x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by index. The ListView is resized before notifying, so it has room for
				// the new row count.
				items.remove(position);
				ListViewUtil.setHeightListView(list);
				PhoneInputAdapter.this.notifyDataSetChanged();
			}
		});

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
		// Replaces only this field, and getItem keeps reading the superclass list.
		this.items = items;
	}

}
