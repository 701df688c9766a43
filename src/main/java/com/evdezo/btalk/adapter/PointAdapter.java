/*
 * Binds each Point to a new adapter_point row showing the menu image, menu name, point amount,
 * store name and date, and handles the result of a store-menu deletion. Images load through an
 * ImageLoader that shows noimage until a picture arrives. The deletion callback needs the
 * adapter's context to be a MenuSettingActivity so it can refresh that screen.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.MenuSettingActivity;
import com.evdezo.btalk.asyncTask.DelStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Point;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class PointAdapter extends ArrayAdapter<Point> implements DelStoreMenuTask.IDelStoreMenu {

	private ArrayList<Point> items = new ArrayList<>();
	private ImageLoader imageLoader;

	/**
	 * The list is held by reference and shared with the base adapter, so later changes to data
	 * show once the adapter is notified.
	 */
	public PointAdapter(Context context, ArrayList<Point> data) {
		super(context, R.layout.adapter_point, data);
		items = data;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position, so no state from an earlier row carries over.
		View view = inflater.inflate(R.layout.adapter_point, parent, false);

		ImageView reward_iv = (ImageView) view.findViewById(R.id.iv_menu_img);
		// The image URL is the base_url string resource filled with "/" plus the item's menu_img.
		imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getMenu_img()), reward_iv);

		TextView menu_nm_tv = (TextView) view.findViewById(R.id.tv_menu_nm);
		TextView point_tv = (TextView) view.findViewById(R.id.tv_use_point);
		TextView store_nm_tv = (TextView) view.findViewById(R.id.tv_store_nm);
		TextView created_date_tv = (TextView) view.findViewById(R.id.tv_used_date);

		menu_nm_tv.setText(getItem(position).getMenu_nm());
		created_date_tv.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd"));
		// Adds grouping and a trailing P, e.g. 12345 becomes "12,345P" where the default locale
		// groups with commas.
		point_tv.setText(String.format("%,dP", getItem(position).getPoint()));
		store_nm_tv.setText(getItem(position).getStore_nm());

		return view;
	}



	@Override
	public void onDelStoreMenu(RequestResult result) {
		// Status "0" means success: MenuSettingActivity reloads, then a success toast shows; a
		// null result or any other status shows only the failure toast.
		if (result != null && "0".equals(result.get_STATUS())) {
			((MenuSettingActivity) getContext()).refresh();
			ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}

}
