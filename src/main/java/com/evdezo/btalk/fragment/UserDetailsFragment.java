/*
 * Shows one server-side user's profile in one of two layouts, chosen by user_gb, and lets the
 * viewer like, favorite, chat with, call, text or open the link of that user. The User passed to
 * newInstance only supplies an id: onViewCreated calls refresh, GetUserListTask answers in
 * onGetUser, and init binds the fetched record and stores it in the field item. init may also
 * request introduction images through refreshImage, which arrive in onGetFile, and may add a map
 * child fragment. Like and favorite toggles run AddFavoriteTask or DelFavoriteTask, whose
 * callbacks flip the icons and call refresh to reload counts. Banners load through refreshBanner
 * and onGetBanner, rotate on a Timer, and remember their last position per user id in
 * MainApplication.mPreferOptions.
 */
package com.evdezo.btalk.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.UserDetailsActivity;
import com.evdezo.btalk.asyncTask.AddFavoriteTask;
import com.evdezo.btalk.asyncTask.DelFavoriteTask;
import com.evdezo.btalk.asyncTask.GetBannerTask;
import com.evdezo.btalk.asyncTask.GetFileTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Banner;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.IntentUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.BannerPagerAdapter;
import com.evdezo.btalk.pagerAdapter.ImagePagerAdapter;
import com.evdezo.btalk.utils.StringUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.WrappingViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UserDetailsFragment extends Fragment implements
		GetUserListTask.IGetUser, View.OnClickListener,
		DelFavoriteTask.IDelFavoriteListener,
		AddFavoriteTask.IAddFavoriteListener, ViewPager.OnPageChangeListener, GetFileTask.IGetFile, GetBannerTask.IGetBanner {
	/**
	 * Starts as the User from the arguments and is replaced in init by the record fetched from the
	 * server, so every click handler and callback below reads the latest fetched values.
	 */
	private User item;
	private View root, view_link, view_call, view_chatting, view_video;
	
	//사용자구분 1(업체정보)
	private View view_user_gb_1, view_map_content, view_latitude_longitude, view_introduce_img, view_map;
	private Button btn_chatting, btn_call, btn_sms;
	private ImageButton btn_prev, btn_next, btn_go_daummap;
	private SimpleDraweeView iv_main;
	private ImageView iv_like, iv_video, iv_favorite;
	private TextView tv_store_nm, tv_user_nm, tv_phone, tv_way_address,
			tv_detail_address, tv_content, tv_here, tv_user_st, tv_userId,
			tv_hit_cnt, tv_today_hit_cnt, tv_like_cnt, tv_favorite_cnt, tv_jibun_address,
			tv_latitude, tv_longitude, tv_service_content_1, tv_service_content_2, tv_service_content_3,
			tv_msg, tv_img_title;
	private TextView btn_url, btn_service_content_1, btn_service_content_2, btn_service_content_3;
	//사용자구분 2(개인정보)
	private View view_user_gb_2;
	private SimpleDraweeView iv_main_1;
	private ImageView iv_like_1, iv_favorite_1;
	private TextView tv_user_nm_1, tv_phone_1, tv_hit_cnt_1, tv_like_cnt_1, tv_favorite_cnt_1;
	
	
	private GridView gv_image;
	private WrappingViewPager vp_image, vp_banner;
	private ImageLoader profileImageLoader;
	private ImageLoader imageLoader;
	/**
	 * Created at most once, the first time init sees positive store coordinates; later calls to
	 * init reuse it and only redraw the marker.
	 */
	private SupportMapFragment supportMapFragment;
	/**
	 * Assigned only inside onMapReady, so it stays null until the map has loaded; drawMarker
	 * depends on it being set.
	 */
	private GoogleMap googleMap;
	/**
	 * The single marker on the map; drawMarker removes it before adding a new one, so repeated
	 * refreshes never stack markers.
	 */
	private Marker marker;
	private MapView mapView;
	private View map_view;
	private View view_banner;
	
	/**
	 * Created in onGetBanner to rotate banners and cancelled in onDestroy.
	 */
	private Timer timer;

	/**
	 * Stores the user under the argument key "item", which onViewCreated reads back; arguments
	 * survive fragment re-creation, so the id is still available after a restore.
	 */
	public static UserDetailsFragment newInstance(User item) {
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		UserDetailsFragment fragment = new UserDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the XML root are not applied
		// against the container; the fragment manager attaches the returned view.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_user_details, null);
		view_banner = v.findViewById(R.id.view_banner);
		vp_banner = (WrappingViewPager) v.findViewById(R.id.vp_banner);
		view_user_gb_1 = v.findViewById(R.id.view_user_gb_1);
		view_user_gb_2 = v.findViewById(R.id.view_user_gb_2);		
		root = v.findViewById(R.id.root);		
		
		
		iv_main_1 = (SimpleDraweeView) v.findViewById(R.id.iv_main_1);
		tv_hit_cnt_1 = (TextView) v.findViewById(R.id.tv_hit_cnt_1);
		iv_like_1 = (ImageView) v.findViewById(R.id.iv_like_1);
		// This fragment is the click listener for every clickable view found here, and onClick
		// dispatches on the view id, so a new button must be registered here and handled there.
		iv_like_1.setOnClickListener(this);
		tv_like_cnt_1 = (TextView) v.findViewById(R.id.tv_like_cnt_1);
		iv_favorite_1 = (ImageView) v.findViewById(R.id.iv_favorite_1);
		iv_favorite_1.setOnClickListener(this);
		tv_favorite_cnt_1 = (TextView) v.findViewById(R.id.tv_favorite_cnt_1);
		tv_user_nm_1 = (TextView) v.findViewById(R.id.tv_user_nm_1);		
		tv_phone_1 = (TextView) v.findViewById(R.id.tv_phone_1);
		view_link = v.findViewById(R.id.view_link);
		view_link.setOnClickListener(this);
		view_call = v.findViewById(R.id.view_call);
		view_call.setOnClickListener(this);
		view_chatting = v.findViewById(R.id.view_chatting);
		view_chatting.setOnClickListener(this);
		map_view = v.findViewById(R.id.map_view);		
		tv_hit_cnt = (TextView) v.findViewById(R.id.tv_hit_cnt);
		tv_today_hit_cnt = (TextView) v.findViewById(R.id.tv_today_hit_cnt);
		tv_like_cnt = (TextView) v.findViewById(R.id.tv_like_cnt);
		tv_favorite_cnt = (TextView) v.findViewById(R.id.tv_favorite_cnt);
		tv_store_nm = (TextView) v.findViewById(R.id.tv_store_nm);
		tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		tv_user_st = (TextView) v.findViewById(R.id.tv_user_st);
		tv_userId = (TextView) v.findViewById(R.id.tv_userId);
		tv_way_address = (TextView) v.findViewById(R.id.tv_way_address);
		tv_jibun_address = (TextView) v.findViewById(R.id.tv_jibun_address);
		tv_detail_address = (TextView) v.findViewById(R.id.tv_detail_address);
		tv_content = (TextView) v.findViewById(R.id.tv_content);
		btn_url = (TextView) v.findViewById(R.id.btn_url);
		btn_url.setOnClickListener(this);
		tv_here = (TextView) v.findViewById(R.id.tv_here);
		tv_latitude = (TextView) v.findViewById(R.id.tv_latitude);
		tv_longitude = (TextView) v.findViewById(R.id.tv_longitude);
		view_map_content = v.findViewById(R.id.view_map_content);
		view_latitude_longitude = v.findViewById(R.id.view_latitude_longitude);
		view_introduce_img = v.findViewById(R.id.view_introduce_img);
		gv_image = (GridView) v.findViewById(R.id.gv_image);
		view_map = v.findViewById(R.id.view_map);
		btn_service_content_1 = (TextView) v.findViewById(R.id.btn_service_content_1);
		btn_service_content_1.setOnClickListener(this);
		btn_service_content_2 = (TextView) v.findViewById(R.id.btn_service_content_2);
		btn_service_content_2.setOnClickListener(this);
		btn_service_content_3 = (TextView) v.findViewById(R.id.btn_service_content_3);
		btn_service_content_3.setOnClickListener(this);
		tv_service_content_1 = (TextView) v.findViewById(R.id.tv_service_content_1);
		tv_service_content_2 = (TextView) v.findViewById(R.id.tv_service_content_2);
		tv_service_content_3 = (TextView) v.findViewById(R.id.tv_service_content_3);
		iv_video = (ImageView) v.findViewById(R.id.iv_video);
		view_video = v.findViewById(R.id.view_video);
		btn_go_daummap = (ImageButton) v.findViewById(R.id.btn_go_daummap);
		btn_go_daummap.setOnClickListener(this);
		tv_img_title = (TextView) v.findViewById(R.id.tv_img_title);		
		
		btn_prev = (ImageButton) v.findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(this);
		btn_next = (ImageButton) v.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		btn_call = (Button) v.findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		btn_chatting = (Button) v.findViewById(R.id.btn_chatting);
		btn_chatting.setOnClickListener(this);
		btn_sms = (Button) v.findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);
		
		iv_main = (SimpleDraweeView) v.findViewById(R.id.iv_main);
		iv_like = (ImageView) v.findViewById(R.id.iv_like);
		iv_like.setOnClickListener(this);
		iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);
		iv_favorite.setOnClickListener(this);
		
		vp_image = (WrappingViewPager) v.findViewById(R.id.vp_image);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the id of this argument user matters; refresh builds its query from it and init
		// later overwrites item with the full server record.
		item = (User) getArguments().getSerializable("item");
		if (item != null) {
			refresh();
		}

		// Both loaders are built after refresh has been started; the fetched user reaches init
		// only through the onGetUser callback.
		profileImageLoader = new ImageLoader(getContext(),
				StaticValues.ImageType.Src);
		profileImageLoader.setDefaultDrawable(R.drawable.no_profile_circle);
		profileImageLoader.setRequiredSize(true);
		profileImageLoader.setREQUIRED_SIZE(250);

		imageLoader = new ImageLoader(getContext(), StaticValues.ImageType.Src);
		imageLoader.setResize(true);
		imageLoader.setSquare(true);
	}
	
	/**
	 * Queries banners owned by the shown user, with del_fl set to "N"; the answer comes back in
	 * onGetBanner.
	 */
	public void refreshBanner(){
		Banner item = new Banner();
		item.setDel_fl("N");
		item.setUser_id(this.item.getId());		
		new GetBannerTask(getContext(), item, this).execute();
	}
	
	/**
	 * Runs on the Timer's background thread, so it hops to the UI thread before touching the
	 * pager, and it skips the tick entirely once the fragment has no activity.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			if(getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(vp_banner.getAdapter() != null){
							int count = vp_banner.getAdapter().getCount();
							int position = vp_banner.getCurrentItem();
							// Advances one page and wraps to the first page after the last; with 3
							// banners, positions run 0, 1, 2, 0 and so on.
							if(count - 1 > position){
								vp_banner.setCurrentItem(position + 1);
							} else
								vp_banner.setCurrentItem(0);
						}
					}
				});
		}
	};
	
	@Override
	public void onGetBanner(ArrayList<Banner> list) {
		// An empty or null list hides the whole banner area instead of showing an empty pager.
		if(list != null && list.size() > 0){
			// The saved position is the page shown on the previous visit to this user; each load
			// advances it by one and stores it, so banners take turns across visits.
			int position = MainApplication.mPreferOptions.getBannerPosition(item.getId());
			BannerPagerAdapter adapter = new BannerPagerAdapter(getContext(), list);
			vp_banner.setAdapter(adapter);
			view_banner.setVisibility(View.VISIBLE);
			vp_banner.addOnPageChangeListener(this);

			// Example with 3 banners: a saved 1 shows page 2 and saves 2; on the next load, 2 is
			// not less than 2, so the pager shows page 0 and saves 0.
			if ((list.size() - 1) > position) {
				//다음으로 넘어가기
				MainApplication.mPreferOptions.setBannerPosition(item.getId(), position + 1);
				vp_banner.setCurrentItem(position + 1, false);
			} else {
				//처음으로 돌아가기
				MainApplication.mPreferOptions.setBannerPosition(item.getId(), 0);
				vp_banner.setCurrentItem(0, false);
			}
			
			// The first automatic advance happens 15 seconds after loading, then every 15 seconds.
			timer = new Timer();
			timer.schedule(timerTask, 15000, 15000);
		}else{
			view_banner.setVisibility(View.GONE);
		}		
	}
	
	@Override
	public void onDestroy() {
		// Stops the banner rotation; without this the timer thread would keep posting page changes
		// after the fragment is destroyed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Builds a query User holding only del_fl "N" and the current id; the result is delivered to
	 * onGetUser. It is also called after every successful like or favorite change so the counts
	 * shown come from the server.
	 */
	public void refresh() {
		User item = new User();
		item.setDel_fl("N");
		item.setId(this.item.getId());		
		new GetUserListTask(getContext(), item, "", this).execute();
	}

	@Override
	public void onGetUser(ArrayList<User> list) {
		// Only the first match is bound; a null or empty result leaves the screen as it is.
		if (list != null && list.size() > 0)
			init(list.get(0));
	}

	/**
	 * Binds a fetched user into whichever layout matches user_gb, then fills the counts and the
	 * like and favorite icons shared by both layouts.
	 */
	private void init(final User item) {
		// When block_me_fl is "Y", a non-cancelable dialog is shown whose only button finishes the
		// activity, and nothing else is bound, so root keeps its layout visibility.
		if("Y".equals(item.getBlock_me_fl())){
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("사용자에 의해 차단 되었습니다.");
			builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			builder.setCancelable(false);
			builder.show();
			return;
		}
		profileImageLoader.clearCache();
		// Passes the fresh record to the host activity, which must be a UserDetailsActivity since
		// it is cast without a check.
		if (getActivity() != null)
			((UserDetailsActivity) getActivity()).setItem(item);
		this.item = item;

		// A null context means the fragment is no longer attached; binding stops before any
		// resources or activity casts are used.
		if (getContext() == null)
			return;

		// The keyword held by the host activity is passed to SearchUtil.searchHighlight for most
		// bound text, so the search term stays marked on the details screen.
		String keyword = ((UserDetailsActivity) getContext()).getKeyword();
		// A user_gb of 1 selects the first layout; any other value, not only 2, falls into the
		// second layout in the else branch.
		if(item.getUser_gb() == 1){
			view_user_gb_1.setVisibility(View.VISIBLE);
			view_user_gb_2.setVisibility(View.GONE);
			// Titles are only set when non-empty; an empty value keeps whatever text the label
			// already has.
			if(item.getImg_title() != null && !item.getImg_title().equals("")){
				tv_img_title.setText(SearchUtil.searchHighlight(keyword, item.getImg_title()));
			}
			if(item.getService_title() != null && !item.getService_title().equals("")){
				btn_service_content_1.setText(SearchUtil.searchHighlight(keyword, item.getService_title()));
			}
			if(item.getService_title2() != null && !item.getService_title2().equals("")){
				btn_service_content_2.setText(SearchUtil.searchHighlight(keyword, item.getService_title2()));
			}
			if(item.getService_title3() != null && !item.getService_title3().equals("")){
				btn_service_content_3.setText(SearchUtil.searchHighlight(keyword, item.getService_title3()));
			}

			if (getActivity() == null)
				return;

			getActivity().setTitle(item.getStore_nm());

			iv_main.setImageURI(getString(R.string.base_url, "/"
					+ item.getProfile_img()));

			tv_store_nm.setText(SearchUtil.searchHighlight(keyword, item.getStore_nm()));

			if (item.getUser_nm() == null || "".equals(item.getUser_nm())) {
				CustomUtil.visibleParent(tv_user_nm, false);
			} else {
				CustomUtil.visibleParent(tv_user_nm, true);
				tv_user_nm.setText(SearchUtil.searchHighlight(keyword, item.getUser_nm()));
			}

			if (item.getStore_phone1() == null
					|| "".equals(item.getStore_phone1())) {
				CustomUtil.visibleParent(tv_phone, false);
			} else {
				CustomUtil.visibleParent(tv_phone, true);
				tv_phone.setText(SearchUtil.searchHighlight(keyword, CustomUtil.getPhoneFormat(item.getStore_phone1())));
			}

			if (item.getStore_content() == null
					|| item.getStore_content().equals("")) {
				CustomUtil.visibleParent(tv_content, false);
			} else {
				CustomUtil.visibleParent(tv_content, true);
				tv_content.setText(SearchUtil.searchHighlight(keyword, item.getStore_content()));
			}
			
			// The address block is shown when either the road address or the detail address is
			// present; the jibun address alone never makes the block visible.
			boolean showAddressLayout = false;
			
			//도로명 주소
			if (StringUtil.isEmpty(item.getWay_address())) {
				tv_way_address.setVisibility(View.GONE);
			} else {
				showAddressLayout = true;
				tv_way_address.setVisibility(View.VISIBLE);
				tv_way_address.setText(SearchUtil.searchHighlight(keyword, item.getWay_address()));
			}
			//지번주소
			if (!StringUtil.isEmpty(item.getJibun_address()))
				tv_jibun_address.setText(SearchUtil.searchHighlight(keyword, item.getJibun_address()));
			//상세주소
			if (StringUtil.isEmpty(item.getDetail_address())) {
				tv_detail_address.setVisibility(View.GONE);
			} else {
				showAddressLayout = true;
				tv_detail_address.setVisibility(View.VISIBLE);
				tv_detail_address.setText(SearchUtil.searchHighlight(keyword, item.getDetail_address()));
			}									
			
			CustomUtil.visibleParent(tv_way_address, showAddressLayout);
			
			if(item.getHere() == null || item.getHere().equals("")){
				CustomUtil.visibleParent(tv_here, false);
			}else{
				tv_here.setText(SearchUtil.searchHighlight(keyword, item.getHere()));
				CustomUtil.visibleParent(tv_here, true);
			}
			
			// The map is shown only when both store coordinates are strictly positive, so a store
			// at 0, 0 or with a negative value gets no map section.
			if (item.getStore_latitude() > 0 && item.getStore_longitude() > 0) {
				final LatLng latLng = new LatLng(item.getStore_latitude(),
						item.getStore_longitude());
				
				if(supportMapFragment == null){
					supportMapFragment = SupportMapFragment.newInstance();
					getChildFragmentManager().beginTransaction().add(R.id.map_view, supportMapFragment).commit();
					// The coordinates are captured in the final latLng, so the marker placed once
					// the map is ready uses the values from this call.
					supportMapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap map) {
							if (map != null) {
								googleMap = map;
								// Zoom and scroll gestures are turned off, leaving a fixed preview
								// around the marker.
								googleMap.getUiSettings().setZoomGesturesEnabled(false);
								googleMap.getUiSettings().setScrollGesturesEnabled(false);
								googleMap.setMyLocationEnabled(true);
								drawMarker(latLng);
							}
						}
					});
				} else 
					drawMarker(latLng);				
				
				view_map_content.setVisibility(View.VISIBLE);
			} else
				view_map_content.setVisibility(View.GONE);

			if (item.getImage_paths() == null || item.getImage_paths().equals("")) {
				view_introduce_img.setVisibility(View.GONE);
			} else {
				view_introduce_img.setVisibility(View.VISIBLE);
				refreshImage();
			}
						
			// Each service section appears only when both its title and its content are non-empty.
			if(item.getService_content() == null || item.getService_content().equals("") ||
					item.getService_title() == null || item.getService_title().equals("")){
				CustomUtil.visibleParent(tv_service_content_1, false);
			}else{
				CustomUtil.visibleParent(tv_service_content_1, true);
				tv_service_content_1.setText(SearchUtil.searchHighlight(keyword, item.getService_content()));
			}
			
			if(item.getService_content2() == null || item.getService_content2().equals("") ||
					item.getService_title2() == null || item.getService_title2().equals("")){
				CustomUtil.visibleParent(tv_service_content_2, false);
			}else{
				CustomUtil.visibleParent(tv_service_content_2, true);
				tv_service_content_2.setText(SearchUtil.searchHighlight(keyword, item.getService_content2()));
			}
			
			if(item.getService_content3() == null || item.getService_content3().equals("") ||
					item.getService_title3() == null || item.getService_title3().equals("")){
				CustomUtil.visibleParent(tv_service_content_3, false);
			}else{
				CustomUtil.visibleParent(tv_service_content_3, true);
				tv_service_content_3.setText(SearchUtil.searchHighlight(keyword, item.getService_content3()));
			}
						
			//업체용 URL
			if (item.getStore_url() != null && !item.getStore_url().equals("")) {
				btn_url.setText(item.getStore_url());
				CustomUtil.visibleParent(btn_url, true);
			} else {
				CustomUtil.visibleParent(btn_url, false);
			}

			//좌표
			tv_latitude.setText(String.valueOf(item.getLatitude()));
			tv_longitude.setText(String.valueOf(item.getLongitude()));

			if (item.getMsg() == null || item.getMsg().equals("")) {
				CustomUtil.visibleParent(tv_msg, false);
			} else {
				CustomUtil.visibleParent(tv_msg, true);
				tv_msg.setText(SearchUtil.searchHighlight(keyword, item.getMsg()));
			}
		}else{
			view_user_gb_1.setVisibility(View.GONE);
			view_user_gb_2.setVisibility(View.VISIBLE);
			
			// The second layout loads its profile picture at a required size of 200 instead of the
			// 250 set in onViewCreated.
			profileImageLoader.setREQUIRED_SIZE(200);
			iv_main_1.setImageURI(getString(R.string.base_url, "/"
					+ item.getProfile_img()));
			
			tv_user_nm_1.setText(item.getUser_nm());
			tv_phone_1.setText(CustomUtil.getPhoneFormat(item.getPhone()));
			//image_title
			if(item.getImg_title() != null && !item.getImg_title().equals("")){
				tv_img_title.setText(item.getImg_title());
			}
			//title
			if(item.getService_title() != null && !item.getService_title().equals("")){
				// In the second layout an empty title falls back to a fixed label instead of
				// keeping the previous text.
				btn_service_content_1.setText(item.getService_title());
			}else{
				btn_service_content_1.setText("소개");
			}
			if(item.getService_title2() != null && !item.getService_title2().equals("")){
				btn_service_content_2.setText(item.getService_title2());
			}else{
				btn_service_content_2.setText("소개2");
			}
			if(item.getService_title3() != null && !item.getService_title3().equals("")){
				btn_service_content_3.setText(item.getService_title3());
			}else{
				btn_service_content_3.setText("소개3");
			}
			
			// The link row is always visible here; onClick then reports when there is no URL.
			btn_url.setVisibility(View.VISIBLE);
			view_link.setVisibility(View.VISIBLE);
			view_map_content.setVisibility(View.GONE);
			view_map.setVisibility(View.GONE);
			
			getActivity().setTitle(item.getUser_nm());
			
			tv_store_nm.setText(item.getUser_nm());
			
			tv_user_nm.setVisibility(View.GONE);
			tv_phone.setText(CustomUtil.getPhoneFormat(item.getPhone()));
			view_latitude_longitude.setVisibility(View.GONE);
			view_introduce_img.setVisibility(View.GONE);
			
			if(item.getService_content() == null || item.getService_content().equals("") || 
					item.getService_title() == null || item.getService_title().equals("")){
				((View)tv_service_content_1.getParent()).setVisibility(View.GONE);
			}else{
				((View)tv_service_content_1.getParent()).setVisibility(View.VISIBLE);
				tv_service_content_1.setText(SearchUtil.searchHighlight(keyword, item.getService_content()));
			}
			
			if(item.getService_content2() == null || item.getService_content2().equals("") ||
					item.getService_title2() == null || item.getService_title2().equals("")){
				((View)tv_service_content_2.getParent()).setVisibility(View.GONE);
			}else{
				((View)tv_service_content_2.getParent()).setVisibility(View.VISIBLE);
				tv_service_content_2.setText(SearchUtil.searchHighlight(keyword, item.getService_content2()));
			}
			
			if(item.getService_content3() == null || item.getService_content3().equals("") ||
					item.getService_title3() == null || item.getService_title3().equals("")){
				((View)tv_service_content_3.getParent()).setVisibility(View.GONE);
			}else{
				((View)tv_service_content_3.getParent()).setVisibility(View.VISIBLE);
				tv_service_content_3.setText(SearchUtil.searchHighlight(keyword, item.getService_content3()));
			}
			
			// Unlike the first layout, the images are fetched here while view_introduce_img has
			// just been hidden.
			if (item.getImage_paths() != null && !item.getImage_paths().equals(""))
				refreshImage();
			
			if (item.getMsg() == null || item.getMsg().equals("")) {
				tv_msg.setText("-");
			} else {
				tv_msg.setText(item.getMsg());
			}
		}
		
		// The pattern %,d groups digits by the default locale, so a hit count of 12345 shows as
		// 12,345 where the separator is a comma.
		tv_hit_cnt.setText(String.format("%,d", item.getHit_cnt()));
		tv_hit_cnt_1.setText(String.format("%,d", item.getHit_cnt()));
		
		String likeCnt = String.format("%,d", item.getLike_cnt());
		int len = likeCnt.length();
		// Pads short like counts with two spaces per loop turn: a count of 7 gives "7" with 6
		// spaces, 42 gives 4 spaces, and 1,234 or longer gets none because 5 - len - 1 is zero or
		// less.
		for (int i = 0; i < 5 - len - 1; i++){
            likeCnt += "  ";
		}
		tv_like_cnt.setText(likeCnt);
		tv_like_cnt_1.setText(likeCnt);
		tv_favorite_cnt.setText(String.format("%,d", item.getFavorite_cnt()));
		tv_favorite_cnt_1.setText(String.format("%,d", item.getFavorite_cnt()));
		tv_userId.setText(item.getUserId());
		// The server flags decide the initial icon state; only the exact value "Y" counts as on.
		initLikes("Y".equals(item.getLike_fl()));
		initFavorite("Y".equals(item.getFavorite_fl()));
		
		// Root becomes visible only after all fields are bound, so the screen never shows
		// half-filled data.
		root.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for files with file_type "image", tb_nm "user" and tb_id set to the shown user's id,
	 * with del_fl "N"; a null item sends no request.
	 */
	public void refreshImage(){
		if (item != null) {
			File file = new File();
			file.setDel_fl("N");
			file.setFile_type("image");
			file.setTb_nm("user");
			file.setTb_id(item.getId());
			new GetFileTask(getContext(), file, this).execute();
		}
	}

	@Override
	public void onGetFile(ArrayList<File> list) {
		if (list != null && list.size() > 0) {
			// Each real_path is rewritten into a full URL through the base_url string; if one
			// rewrite throws, that entry keeps its relative path and the loop continues.
			for (int i = 0; i < list.size(); i++) {
				try {
					list.get(i).setReal_path(
							getString(R.string.base_url, "/"
									+ list.get(i).getReal_path()));
				} catch (Exception e) {
				}
			}

			// Any exception while building or attaching the adapter, such as a host that is not a
			// UserDetailsActivity, is swallowed and the pager keeps its previous adapter.
			try {
				String keyword = ((UserDetailsActivity) getContext()).getKeyword();
				ImagePagerAdapter adapter = new ImagePagerAdapter(
						getContext(), list, true);
				adapter.setKeyword(keyword);
				vp_image.setAdapter(adapter);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the marker and centers the camera on it at zoom level 15; the caller must make sure
	 * googleMap is already set.
	 */
	private void drawMarker(LatLng latLng) {
		if (marker != null)
			marker.remove();
		MarkerOptions options = new MarkerOptions().position(latLng);
		marker = googleMap.addMarker(options);
		CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
		googleMap.moveCamera(update);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
		googleMap.moveCamera(zoom);
	}

	/**
	 * Both layouts' star icons are updated together, and the tag records the state that onClick
	 * reads to choose between adding and deleting.
	 */
	public void initFavorite(boolean favorite) {
		if (favorite)
		{
			iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.s_star_on));
			iv_favorite_1.setImageDrawable(getResources().getDrawable(R.drawable.s_star_on));
		}
		else
		{
			iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.s_star_off));
			iv_favorite_1.setImageDrawable(getResources().getDrawable(R.drawable.s_star_off));
		}

		iv_favorite.setTag(favorite);
		iv_favorite_1.setTag(favorite);
	}
	
	/**
	 * Both layouts' heart icons are updated together; the tag on iv_like is what onClick checks
	 * for both heart views.
	 */
	public void initLikes(boolean likes) {
		if (likes)
		{
			iv_like.setImageDrawable(getResources().getDrawable(R.drawable.s_heart_on));
			iv_like_1.setImageDrawable(getResources().getDrawable(R.drawable.s_heart_on));
		}
		else
		{
			iv_like.setImageDrawable(getResources().getDrawable(R.drawable.s_heart_off));
			iv_like_1.setImageDrawable(getResources().getDrawable(R.drawable.s_heart_off));
		}

		iv_like.setTag(likes);
		iv_like_1.setTag(likes);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Likes use fav_gb 1 and favorites use fav_gb 2 with the same tasks; the callbacks branch
		// on the same numbers. A tag that is null or false means not set yet, so the tap adds.
		case R.id.iv_like:
		case R.id.iv_like_1:
			// Compares the shown user's id with the logged-in user's id, and a user cannot like or
			// favorite themselves.
			if(item.getId() == MainApplication.mUser.getId()){
				ToastUtil.show(getContext(), "자기 자신은 할 수 없습니다.");
				return;
			}
			if (iv_like.getTag() != null && (Boolean) iv_like.getTag()) {
				new DelFavoriteTask(getContext(), String.valueOf(item.getId()), 1, this)
						.execute();
			} else {
				new AddFavoriteTask(getContext(), String.valueOf(item.getId()), 1, this)
						.execute();

			}
			break;
		case R.id.iv_favorite:
		case R.id.iv_favorite_1:
			if(item.getId() == MainApplication.mUser.getId()){
				ToastUtil.show(getContext(), "자기 자신은 할 수 없습니다.");
				return;
			}
			if (iv_favorite.getTag() != null && (Boolean) iv_favorite.getTag()) {
				new DelFavoriteTask(getContext(), String.valueOf(item.getId()), 2, this)
						.execute();
			} else {
				new AddFavoriteTask(getContext(), String.valueOf(item.getId()), 2, this)
						.execute();
			}
			break;
		case R.id.btn_go_daummap:
			// Passes the getLatitude and getLongitude values, not the store coordinates used for
			// the embedded map.
			CustomUtil.goKaoKaoMapApp(getContext(), item.getLatitude(), item.getLongitude());
			break;
		case R.id.btn_prev:
			if(vp_image.getAdapter() == null)
				return;
			int position = vp_image.getCurrentItem();
			int count = ((ImagePagerAdapter)vp_image.getAdapter()).getCount();
			// The previous button wraps to the last image: with 4 images and position 0 it jumps
			// to 3.
			if(position > 0){
				vp_image.setCurrentItem(position - 1);
			}else{
				vp_image.setCurrentItem(count - 1);
			}
			break;
		case R.id.btn_next:
			if(vp_image.getAdapter() == null)
				return;
			position = vp_image.getCurrentItem();
			// The next button wraps to the first image: with 4 images and position 3 it jumps to
			// 0.
			if(position < ((ImagePagerAdapter)vp_image.getAdapter()).getCount() - 1){
				vp_image.setCurrentItem(position + 1);
			}else{
				vp_image.setCurrentItem(0);
			}
			break;
		case R.id.btn_chatting:
		case R.id.view_chatting:
			if(item.getId() == MainApplication.mUser.getId()){
				ToastUtil.show(getContext(), "자신에게 메시지를 전송할 수 없습니다.");
				return;
			}
			// Builds a single-entry friend list where the shown user's id serves as both id and
			// friend_id; the chat room comes from MainApplication.getChattingRoom for that id.
			User user = new User();
			user.setId(item.getId());
			user.setFriend_id(item.getId());
			user.setPhone(item.getPhone());
			user.setNickname(item.getNickname());
			ArrayList<User> list = new ArrayList<>();
			list.add(user);

			Intent intent = new Intent(getContext(), ChattingActivity.class);
			intent.putExtra("item", MainApplication.getChattingRoom(user.getId(), -1l));
			intent.putExtra("friendList", list);
			intent.putExtra("room_type", 1);
			intent.putExtra("friend_room_fl", "Y");
			intent.putExtra("store_room_fl", "Y");
			getContext().startActivity(intent);
			break;
		case R.id.btn_call:
		case R.id.view_call:
			// Offers the store phone first and the personal phone second; the tapped index selects
			// the same entry in items for dialing.
			final String[] items = {CustomUtil.getPhoneFormat(item.getStore_phone1()), CustomUtil.getPhoneFormat(item.getPhone())};
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("전화");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IntentUtil.goCall(getContext(), items[which]);
				}
			});
			builder.show();
			break;
		case R.id.btn_sms:
			// Uses the same two numbers in the same order as the call dialog, but opens messaging
			// for the chosen one.
			final String[] items1 = {CustomUtil.getPhoneFormat(item.getStore_phone1()), CustomUtil.getPhoneFormat(item.getPhone())};
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
			builder1.setTitle("문자");
			builder1.setItems(items1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IntentUtil.goSMS(getContext(), items1[which]);
				}
			});
			builder1.show();
			break;
		case R.id.btn_url:
		case R.id.view_link:
			// Both user_gb values open the stored URL the same way; any other user_gb value does
			// nothing. If no activity can handle the parsed URI, the thrown exception is caught
			// and an error toast is shown.
			if(item.getUser_gb() == 1){
				if (item.getStore_url() != null && !item.getStore_url().equals("")) {
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getStore_url()));
					try {
						startActivity(intent2);
					} catch (Exception e) {
						ToastUtil.show(getContext(), "잘못된 링크 주소입니다.");
					}
				} else
					ToastUtil.show(getContext(), "연결된 링크가 없습니다.");
			}else if(item.getUser_gb() == 2){
				if (item.getStore_url() != null && !item.getStore_url().equals("")) {
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getStore_url()));
					try {
						startActivity(intent2);
					} catch (Exception e) {
						ToastUtil.show(getContext(), "잘못된 링크 주소입니다.");
					}
				} else
					ToastUtil.show(getContext(), "연결된 링크가 없습니다.");
			}
			break;
		}
	}

	@Override
	public void onDelFavorite(RequestResult result, String target, int fav_gb) {
		// A status of "0" is treated as success; any other status or a null result leaves the
		// icons unchanged and skips the reload.
		if (result != null && "0".equals(result.get_STATUS())) {
			if (fav_gb == 1) {
				ToastUtil.show(getContext(), getString(R.string.del_likes_msg));
				initLikes(false);
			} else if (fav_gb == 2) {
				ToastUtil.show(getContext(), getString(R.string.del_favorite_msg));
				initFavorite(false);
			}
			// Reloads the user so the like and favorite counts come from the server after the
			// change.
			refresh();
		}
	}
	
	@Override
	public void onAddFavorite(RequestResult result, String target, int fav_gb) {
		// Mirrors onDelFavorite: on status "0" it switches the matching icon on, shows a toast and
		// reloads the user.
		if (result != null && "0".equals(result.get_STATUS())) {
			if (fav_gb == 1) {
				ToastUtil.show(getContext(), getString(R.string.add_likes_msg));
				initLikes(true);
			} else if (fav_gb == 2) {
				ToastUtil.show(getContext(), getString(R.string.add_favorite_msg));
				initFavorite(true);
			}
			refresh();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Saves every selected banner page for this user, so the next onGetBanner continues from
		// the page after the one last seen.
		MainApplication.mPreferOptions.setBannerPosition(item.getId(), position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
