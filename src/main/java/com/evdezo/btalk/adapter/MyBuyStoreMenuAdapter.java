/*
 * Lists the menus the user bought, one row each with image, prices, coupon, points, store,
 * purchase date and, for used items, the use date. A tap on a row opens the payment details for
 * that row. The search string set by setSearchText narrows the list: getCount and getItem both
 * walk the backing list and count only items whose menu name contains it, so view positions index
 * the matches rather than backing indexes. getView reads every field through getItem, so it
 * follows the same filter. As the store menu delete callback, the adapter asks the hosting
 * MenuSettingActivity to refresh when the delete succeeds.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.MenuSettingActivity;
import com.evdezo.btalk.activity.PaymentDetailsActivity;
import com.evdezo.btalk.asyncTask.DelStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBuyStoreMenuAdapter extends ArrayAdapter<UserStoreMenu> implements
		DelStoreMenuTask.IDelStoreMenu {

	private ArrayList<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";

	/**
	 * Blank means no filter. Matching uses the string as given, untrimmed and case-sensitive
	 * through contains. It must not be null, since getCount and getItem call trim on it.
	 */
	private String searchText = "";

	/**
	 * Backing list read by the search-aware getCount and getItem.
	 */
	private ArrayList<UserStoreMenu> items = new ArrayList<UserStoreMenu>();

	private ImageLoader imageLoader;

	public MyBuyStoreMenuAdapter(Context context,
			ArrayList<UserStoreMenu> objects) {
		super(context, R.layout.adapter_my_buy_store_menu, objects);
		this.items = objects;

		// One loader serves every row of this adapter.
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	@Override
	public int getCount() {
		// Example: with names Latte, Mocha and Cafe Latte and the search "Latte", the count is 2.
		if (searchText.trim().equals("")) {
			return items.size();
		} else {
			int cnt = 0;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getMenu_nm().contains(searchText)) {
					cnt++;
				}
			}
			return cnt;
		}

	}

	@Override
	public UserStoreMenu getItem(int position) {
		if (searchText.trim().equals("")) {
			return items.get(position);
		} else {
			// position counts only the items whose name matches the search text
			int cnt = 0;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getMenu_nm().contains(searchText)) {
					// Example: with Latte, Mocha and Cafe Latte and the search "Latte", getItem(1)
					// skips Mocha and returns Cafe Latte at backing index 2.
					if (position == cnt) {
						return items.get(i);
					}
					cnt++;
				}
			}
			// Reached only when position is past the last match. It then returns the item at that
			// raw index of the unfiltered list.
			return super.getItem(position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored. Each row therefore
		// starts from the layout defaults, and the strike-through below never needs clearing.
		View rowView = inflater.inflate(R.layout.adapter_my_buy_store_menu,
				parent, false);

		ImageView iv_menu_img = (ImageView) rowView
				.findViewById(R.id.iv_menu_img);

		// base_url is a format string, and the image path with a leading slash is its argument.
		final String img_url = getContext().getString(R.string.base_url,
				"/" + getItem(position).getMenu_img());
		imageLoader.DisplayImage(img_url, iv_menu_img);

		TextView tv_menu_nm = (TextView) rowView.findViewById(R.id.tv_menu_nm);
		TextView tv_price = (TextView) rowView.findViewById(R.id.tv_price);
		TextView tv_total_price = (TextView) rowView
				.findViewById(R.id.tv_total_price);
		TextView tv_coupon = (TextView) rowView.findViewById(R.id.tv_coupon);
		TextView tv_use_point = (TextView) rowView
				.findViewById(R.id.tv_use_point);
		TextView tv_store_nm = (TextView) rowView
				.findViewById(R.id.tv_store_nm);
		TextView tv_storemenu_st = (TextView) rowView
				.findViewById(R.id.tv_storemenu_st);
		TextView tv_buy_date = (TextView) rowView
				.findViewById(R.id.tv_buy_date);
		TextView tv_used_date = (TextView) rowView
				.findViewById(R.id.tv_used_date);

		tv_menu_nm.setText(SearchUtil.searchHighlight(searchText,
				getItem(position).getMenu_nm()));
		// The %,d format groups thousands, so 12000 shows as 12,000원.
		tv_price.setText(String.format("%,d원", getItem(position).getPrice()));
		tv_total_price.setText(String.format("%,d원", getItem(position)
				.getTotal_price()));

		// Price and total differ only when something was deducted. In that case the total is shown
		// and the original price is struck through.
		if (getItem(position).getPrice() == getItem(position).getTotal_price()) {
			tv_total_price.setVisibility(View.GONE);
		} else {
			tv_total_price.setVisibility(View.VISIBLE);
			tv_price.setPaintFlags(tv_price.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		}

		tv_buy_date.setText("구입 : "
				+ DateUtil.longToFormat(getItem(position).getCreated_time(),
						"yyyy.MM.dd"));

		// Status U shows the use date and the status label. Any other status makes them INVISIBLE
		// rather than GONE, so the row keeps its layout.
		if ("U".equals(getItem(position).getStoremenu_st())) {
			tv_used_date.setText("사용 : "
					+ DateUtil.longToFormat(
							getItem(position).getUsed_time(), "yyyy.MM.dd"));
			tv_used_date.setVisibility(View.VISIBLE);
			tv_storemenu_st.setVisibility(View.VISIBLE);
		} else {
			tv_used_date.setVisibility(View.INVISIBLE);
			tv_storemenu_st.setVisibility(View.INVISIBLE);
		}

		if (getItem(position).getUse_coupon_id() > 0) {
			String couponStr = "";
			// discount_gb picks the wording: 1 and 3 show an amount in won with different text,
			// and 2 shows a percent. Any other value leaves the label empty but still visible.
			if (getItem(position).getDiscount_gb() == 1) {
				couponStr = " " + getItem(position).getDiscount() + "원 쿠폰 할인";
			} else if (getItem(position).getDiscount_gb() == 2) {
				couponStr = " " + getItem(position).getDiscount() + "% 쿠폰 할인";
			} else if (getItem(position).getDiscount_gb() == 3) {
				couponStr = " " + getItem(position).getDiscount() + "원 쿠폰 금액적용";
			}

			tv_coupon.setText(couponStr);
			tv_coupon.setVisibility(View.VISIBLE);
		} else {
			tv_coupon.setVisibility(View.GONE);
		}

		// The points line appears only for a positive use_point, so 1500 shows as 1,500P.
		if (getItem(position).getUse_point() > 0) {
			tv_use_point.setText(String.format("사용포인트 : %,dP",
					getItem(position).getUse_point()));
			tv_use_point.setVisibility(View.VISIBLE);
		} else {
			tv_use_point.setVisibility(View.GONE);
		}

		tv_store_nm.setText(getItem(position).getStore_nm());

		// getItem runs at tap time with the current search text. The extra must be Serializable or
		// Parcelable for putExtra to accept it.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getContext(),
						PaymentDetailsActivity.class);
				intent.putExtra("item", getItem(position));
				getContext().startActivity(intent);

			}
		});

		return rowView;
	}

	@Override
	public void onDelStoreMenu(RequestResult result) {

		// Success needs a non-null result with status "0". The cast requires this adapter's
		// context to be a MenuSettingActivity, or it throws a ClassCastException.
		if (result != null && "0".equals(result.get_STATUS())) {
			((MenuSettingActivity) getContext()).refresh();
			ToastUtil
					.show(getContext(), getContext()
							.getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext()
					.getString(R.string.del_fail_msg));
		}
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		// Makes the list re-read getCount and getView under the new filter.
		notifyDataSetChanged();
	}
}
