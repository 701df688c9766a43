/*
 * Binds Store items into list rows, each showing the store name, an image loaded from the base_url
 * string formatted with "/" plus the stored image path, an optional distance and a description.
 * Each row also gets three actions: phoning the store, opening a chat with the store's owner, and
 * opening the details screen for a result. One ImageLoader, built in the constructor, serves every
 * row. The items field is the same list handed to ArrayAdapter, so addAll can append to it
 * directly and then notify, and isAdmin is only passed on to the details screen.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.StoreDetailsActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.IntentUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.myUtils.TextUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAdapter_back extends ArrayAdapter<Store> {
	private List<String> alpabetList = new ArrayList<>();
	private Map<Integer, String> indexMap = new HashMap<>();
	private String mSections = "";
	private boolean isAdmin;
	private String searchText = "";
	private ImageLoader imageLoader;
	/**
	 * Same list object given to super, so additions here are seen by getItem and getCount.
	 */
	private ArrayList<Store>  items = new ArrayList<>();

	public StoreAdapter_back(Context context, ArrayList<Store> items, boolean isAdmin) {
		super(context, R.layout.adapter_store, items);
		this.items = items;
		this.isAdmin = isAdmin;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Rows are recycled: inflation happens only when no old view is offered, and attachToRoot
		// is false because the list attaches the row itself.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_store, parent, false);
		}

		ImageView ivMain = (ImageView)v.findViewById(R.id.iv_main);
		TextView tvStoreNm = (TextView)v.findViewById(R.id.tv_store_nm);
		final TextView tv_store_content = (TextView)v.findViewById(R.id.tv_store_content);
		TextView tvDistance = (TextView)v.findViewById(R.id.tv_distance);
		Button btnCall = (Button)v.findViewById(R.id.btn_call);
		Button btnChatting = (Button)v.findViewById(R.id.btn_chatting);

		// Reset first so a recycled row never keeps the distance of the store it showed before.
		tvDistance.setVisibility(View.GONE);

		tvStoreNm.setText(getItem(position).getStore_nm());
		imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/"+getItem(position).getStore_img()), ivMain);
		// Shown only for distances strictly between 0 and 10000; e.g. 3.456 becomes "3.5㎞", while
		// 0 or 10000 hide it. String.format uses the default locale, so the decimal separator
		// follows it.
		if(getItem(position).getDistance() > 0 && getItem(position).getDistance() < 10000){
			tvDistance.setText(String.format("%.1f", getItem(position).getDistance()) + "㎞");
			tvDistance.setVisibility(View.VISIBLE);
		}else{
			tvDistance.setVisibility(View.GONE);
		}
		if(getItem(position).getStore_content() != null && !getItem(position).getStore_content().equals("")) {
			tv_store_content.setText(getItem(position).getStore_content());
			// Posting runs the ellipsis step later on the view's message queue, after this getView
			// has returned the row.
			tv_store_content.post(new Runnable() {
				@Override
				public void run() {
					TextUtil.ellipsizeTextView(tv_store_content);
				}
			});
		}else{
			// A dash stands in for null or empty content so the row never shows blank text.
			tv_store_content.setText("-");
		}

		if(!(getItem(position).getDistance() > 0)) {
			tvDistance.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind so a recycled row captures the current position,
		// not the one it was first built for.
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.goCall(getContext(), getItem(position).getStore_phone());
			}
		});

		btnChatting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops when the store's owner id equals the logged-in user's id, with a toast and
				// no chat screen.
				if(getItem(position).getUser_id()==MainApplication.mUser.getId()){
					ToastUtil.show(getContext(),"자신에게 메시지를 전송할 수 없습니다.");
					return;
				}
				// The store's owner is the one to chat with.
				ArrayList<User> friendList = new ArrayList<>();
				User owner = new User();
				owner.setId(getItem(position).getUser_id());
				owner.setNickname(getItem(position).getNickname());
				friendList.add(owner);

				// The one-owner list travels as a Serializable extra, so User must be serializable
				// for the intent to be delivered.
				Intent intent = new Intent(getContext(), ChattingActivity.class);
				intent.putExtra("friendList", friendList);
				getContext().startActivity(intent);
			}
		});

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so this adapter must be built with an Activity
				// or the click throws ClassCastException; the result comes back to that activity
				// with request code GO_STORE_DETAILS.
				Intent intent = new Intent(getContext(), StoreDetailsActivity.class);
				intent.putExtra("item", getItem(position));
				intent.putExtra("isAdmin", isAdmin);
				((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_STORE_DETAILS);
			}
		});

		return v;
	}

	/**
	 * Appends straight to the shared list and notifies once, so all new stores appear in a single
	 * refresh.
	 */
	@Override
	public void addAll(@NonNull Collection<? extends Store> collection) {
		this.items.addAll(collection);
		notifyDataSetChanged();
	}
}
