/*
 * Lists store menus with an image, a highlighted name, a price and optional points, and opens a
 * menu's detail screen, with the user, when a row is tapped. A search text set through
 * setSearchText narrows the list: getCount and getItem both scan items and keep only menus whose
 * name contains it. getView reads each row through getItem, so it shows rows in filtered order.
 * onDelStoreMenu handles a delete result, refreshing a MenuSettingActivity host on success.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.MenuDetailsActivity;
import com.evdezo.btalk.activity.MenuSettingActivity;
import com.evdezo.btalk.asyncTask.DelStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuAdapter extends ArrayAdapter<StoreMenu> implements DelStoreMenuTask.IDelStoreMenu {

	private ArrayList<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";
	private String searchText = "";
	private ImageLoader imageLoader;

	private ArrayList<StoreMenu> items = new ArrayList<StoreMenu>();
	private User user;

	public MenuAdapter(Context context, ArrayList<StoreMenu> items, User user) {
		super(context, R.layout.adapter_menu, items);
		this.items = items;
		this.user = user;

		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	@Override
	public int getCount() {
		// Whitespace-only text means no filter, but the filter itself uses the untrimmed text with
		// a case-sensitive contains. searchText must not be null, as trim is called on it.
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
			// For names Latte, Mocha, Iced Latte and search "Latte", position 0 returns Latte at
			// index 0 and position 1 returns Iced Latte at index 2.
			for (int i = 0; i < items.size(); i++) {
				if ((items.get(i)).getMenu_nm().contains(searchText)) {
					if (position == count) {
						return items.get(i);
					}

					count++;
				}
			}
		}

		// Reached only when the scan finds no match for this position; the lookup then falls to
		// ArrayAdapter's own list.
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_menu, parent, false);
		}

		ImageView iv_menu_img = (ImageView) v.findViewById(R.id.iv_menu_img);
		// The image path, prefixed with a slash, is the format argument of the base_url string.
		imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getMenu_img()), iv_menu_img);

		TextView tv_menu_nm = (TextView) v.findViewById(R.id.tv_menu_nm);
		TextView tv_menu_price = (TextView) v.findViewById(R.id.tv_menu_price);
		TextView tv_menu_point = (TextView) v.findViewById(R.id.tv_menu_point);

		tv_menu_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getMenu_nm()));
		// Grouped digits: a price of 12000 shows as 12,000원 in a locale that groups with commas.
		tv_menu_price.setText(String.format("%,d원", getItem(position).getMenu_price()));
		// Points show only when positive, so a menu with 0 points gets an empty label.
		if (getItem(position).getMenu_point() > 0) {
			tv_menu_point.setText(" [P]" + String.format("%,d P", getItem(position).getMenu_point()));
		} else {
			tv_menu_point.setText("");
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), MenuDetailsActivity.class);
				// getItem runs again at click time, so the row opens whatever the current filter
				// places at this position.
				intent.putExtra("item", getItem(position));
				intent.putExtra("user", user);
				getContext().startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onDelStoreMenu(RequestResult result) {
		// A null result or any status other than "0" counts as failure. On success the context is
		// cast to MenuSettingActivity, so the refresh needs that activity as host.
		if (result != null && "0".equals(result.get_STATUS())) {
			((MenuSettingActivity) getContext()).refresh();
			ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		// Tells the list to query getCount and getItem again, so the new filter applies at once.
		this.searchText = searchText;
		notifyDataSetChanged();
	}
}
