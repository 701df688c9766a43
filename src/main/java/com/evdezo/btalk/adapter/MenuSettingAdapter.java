/*
 * Lists store menus for editing, with the same image, highlighted name, price, points and search
 * filter as the menu listing. A row tap or modify from the "more" menu opens AddStoreMenuActivity
 * through startActivityForResult, so the hosting Activity gets the result under GO_ADD_STORE_MENU.
 * Delete asks for confirmation, then runs DelStoreMenuTask with this adapter as listener.
 * onDelStoreMenu then refreshes the MenuSettingActivity host on success and shows a toast either
 * way. Setting a search text filters the rows again through notifyDataSetChanged.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddStoreMenuActivity;
import com.evdezo.btalk.activity.MenuSettingActivity;
import com.evdezo.btalk.asyncTask.DelStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuSettingAdapter extends ArrayAdapter<StoreMenu> implements DelStoreMenuTask.IDelStoreMenu {

	private ArrayList<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";
	private String searchText = "";
	private ArrayList<StoreMenu> items = new ArrayList<StoreMenu>();
	private ImageLoader imageLoader;

	public MenuSettingAdapter(Context context, ArrayList<StoreMenu> items) {
		super(context, R.layout.adapter_menu_setting, items);
		// Kept by reference, so getCount and getItem scan the caller's current list.
		this.items = items;

		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	@Override
	public int getCount() {
		// Whitespace-only text means no filter; a non-empty one is matched untrimmed and
		// case-sensitively. searchText must not be null.
		if (searchText.trim().equals("")) {
			return items.size();
		} else {
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				if ((items.get(i)).getMenu_nm().contains(searchText)) {
					count++;
				}
			}
			return count;
		}
	}

	@Override
	public StoreMenu getItem(int position) {
		if (searchText.trim().equals("")) {
			return items.get(position);
		} else {
			// position counts only the menus whose name contains the search text
			int count = 0;
			// For names Soup, Rice Soup, Salad and search "Soup", position 1 skips Salad's index
			// and returns Rice Soup at index 1, while getCount gives 2.
			for (int i = 0; i < items.size(); i++) {
				if ((items.get(i)).getMenu_nm().contains(searchText)) {
					if (position == count) {
						return items.get(i);
					}

					count++;
				}
			}
		}

		// Reached only when no match exists for this position; it falls back to ArrayAdapter's
		// lookup.
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_menu_setting, parent, false);
		}

		ImageView iv_menu_img = (ImageView) v.findViewById(R.id.iv_menu_img);
		// The base_url string is formatted with the slash-prefixed image path.
		imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getMenu_img()), iv_menu_img);

		TextView tv_menu_nm = (TextView) v.findViewById(R.id.tv_menu_nm);
		TextView tv_menu_price = (TextView) v.findViewById(R.id.tv_menu_price);
		TextView tv_menu_point = (TextView) v.findViewById(R.id.tv_menu_point);

		tv_menu_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getMenu_nm()));
		// With comma grouping, 12000 shows as 12,000원.
		tv_menu_price.setText(String.format("%,d원", getItem(position).getMenu_price()));
		if (getItem(position).getMenu_point() > 0) {
			// Points only appear when positive; 1500 shows as " [P]1,500 P".
			tv_menu_point.setText(" [P]" + String.format("%,d P", getItem(position).getMenu_point()));
		} else {
			tv_menu_point.setText("");
		}

		v.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
				// The item order fixes which 0 as modify and 1 as delete in the handler below.
				builder.setItems(new String[] { getContext().getString(R.string.modify), getContext().getString(R.string.delete) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							goAdd(getItem(position));
						} else if (which == 1) {
							// Deleting needs a second confirmation; the task runs only from its
							// positive button.
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
							builder.setMessage(R.string.del_q);
							builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// getItem is resolved when confirmed, so it deletes the menu
									// at this position under the filter in force at that moment.
									new DelStoreMenuTask(getContext(), getItem(position), MenuSettingAdapter.this).execute();
								}
							});
							// A null listener just dismisses the dialog.
							builder.setNegativeButton(R.string.cancel, null);
							builder.show();
						}
					}
				});
				builder.show();
			}
		});

		// A row tap is the same as choosing modify.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAdd(getItem(position));
			}
		});

		return v;
	}

	@Override
	public void onDelStoreMenu(RequestResult result) {
		// A null result or any status other than "0" shows the failure toast. On success the
		// context is cast to MenuSettingActivity, so the refresh needs that activity as host.
		if (result != null && "0".equals(result.get_STATUS())) {
			((MenuSettingActivity) getContext()).refresh();
			ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}

	/**
	 * The context is cast to Activity, so this adapter must be built with an Activity for the
	 * form's result to come back under GO_ADD_STORE_MENU.
	 */
	private void goAdd(StoreMenu item) {
		Intent intent = new Intent(getContext(), AddStoreMenuActivity.class);
		intent.putExtra("item", item);
		((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_STORE_MENU);
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		// Makes the list query getCount and getItem again, so rows reflect the new filter at once.
		this.searchText = searchText;
		notifyDataSetChanged();
	}
}
