/*
 * An ArrayAdapter that draws each Writing as a feed row and wires up its taps. getView fills the
 * texts and shows or hides parts of the row from the item's fields. It then rebuilds the image
 * strip and sets listeners that open the group screen or the details screen, or open the editor to
 * forward the item. A dialog option runs DelWritingTask and removes the item when the status is
 * "0". addAll and refreshItem change the list handed to super and then call notifyDataSetChanged
 * so the list view redraws.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddWritingActivity;
import com.evdezo.btalk.activity.GroupMainActivity;
import com.evdezo.btalk.activity.WritingDetailsActivity;
import com.evdezo.btalk.asyncTask.DelWritingTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WritingAdapter extends ArrayAdapter<Writing> {
	
	/**
	 * When non-null, the adapter is showing a single group's feed, so each row's group header is
	 * hidden.
	 */
	private Group group = null;
	
	/**
	 * Screen width from ScreenUtil, divided in getView to size the image thumbnails.
	 */
	private int itemWidth = 0;
	
	/**
	 * Holds a writing id only between the put and the remove inside getView's image block, so it
	 * is empty again after every call.
	 */
	private Map<Long, Boolean> imageAddedMap = new HashMap<Long, Boolean>();

	/**
	 * In the three-argument constructor this is the same list object passed to super, so changes
	 * made here are what the ArrayAdapter shows.
	 */
	private ArrayList<Writing> items = new ArrayList<Writing>();
	private EmoticonUtil emoticonUtil;
	private ImageLoader imageLoader;

	public WritingAdapter(Context context, List<Writing> objects) {
		super(context, R.layout.adapter_writing, objects);
	}

	/**
	 * Sets up the emoticon helper, the image loader and the width that getView uses for every row.
	 */
	public WritingAdapter(Context context, ArrayList<Writing> arrayList, Group group) {
		super(context, R.layout.adapter_writing, arrayList);
		this.items = arrayList;
		this.group = group;
		
		emoticonUtil = new EmoticonUtil(context);
		
		itemWidth = ScreenUtil.getScreenWidth(context);

		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setRequiredSize(true);
		imageLoader.setResize(false);

		imageAddedMap.clear();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		
		// A recycled row is reused as is. A new one is inflated with attachToRoot false because
		// the list view attaches it itself.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.adapter_writing, parent, false);
		}

		TextView tvGroupNm = (TextView) view.findViewById(R.id.tv_group_nm);
		TextView tvUserNm = (TextView) view.findViewById(R.id.tv_user_nm);
		TextView tvRankNm = (TextView) view.findViewById(R.id.tv_rank_nm);
		TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
		TextView tvUnconfirmed = (TextView) view.findViewById(R.id.tv_unconfirmed);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		
		TextView tvCommentCnt = (TextView) view.findViewById(R.id.tv_comment_cnt);
		TextView tvFileCnt = (TextView) view.findViewById(R.id.tv_file_cnt);
		TextView tvLocationCnt = (TextView) view.findViewById(R.id.tv_location_cnt);
		
		ImageView ivElectronicApproval = (ImageView) view.findViewById(R.id.iv_electronic_approval);
		
		View viewGroup = view.findViewById(R.id.view_group);
		View viewWritingComment = view.findViewById(R.id.view_writing_comment);
		
		LinearLayout viewImageList  = (LinearLayout) view.findViewById(R.id.view_image_list);

		// The group name row is only shown in a mixed feed, where no single group is set.
		if (this.group!=null) {
			viewGroup.setVisibility(View.GONE);
		}else{
			viewGroup.setVisibility(View.VISIBLE);
		}
		
		tvGroupNm.setText(getItem(position).getGroup_nm());
		tvUserNm.setText(getItem(position).getUser_nm());
		tvRankNm.setText(getItem(position).getRank_nm());
		
		tvContent.setText(getItem(position).getContent());
		emoticonUtil.setEmoticon(tvContent);

		tvCommentCnt.setText(getContext().getString(R.string.comment_cnt, getItem(position).getComment_cnt()));
		tvFileCnt.setText(getContext().getString(R.string.file_cnt, getItem(position).getFile_cnt()));
		tvLocationCnt.setText(getContext().getString(R.string.map_cnt, getItem(position).getLocation_cnt()));
		
		tvCreatedTime.setText(getItem(position).getCreated_time_format());
		
		//전자결재
		if (getItem(position).getWriting_type() == 1) {
			ivElectronicApproval.setVisibility(View.GONE);
		}else{
			ivElectronicApproval.setVisibility(View.VISIBLE);
		}
		
		//읽음표시
		if ("Y".equals(getItem(position).getRead_fl())) {
			tvUnconfirmed.setVisibility(View.GONE);
		}else{
			tvUnconfirmed.setVisibility(View.VISIBLE);
		}
		
		// Recycled rows still hold the previous item's thumbnails, so the strip is emptied before
		// every bind.
		viewImageList.removeAllViews();
		
		//이미지 목록
		if (getItem(position).getImage_paths()!=null && !"".equals(getItem(position).getImage_paths())) {
			
			if (!imageAddedMap.containsKey(getItem(position).getId())) {
				imageAddedMap.put(getItem(position).getId(), true);
				
				String[] imageUrlArr = getItem(position).getImage_paths().split(",");
				
				// Three or more images get thirds of the width, fewer get halves. For example, at
				// width 1080, three URLs give 360x360 thumbnails and two give 540x540.
				if (imageUrlArr.length>2) {
					ImageUtil.addImageInList(getContext(), imageLoader, viewImageList, imageUrlArr, itemWidth / 3, itemWidth / 3);
				}else{
					ImageUtil.addImageInList(getContext(), imageLoader, viewImageList, imageUrlArr, itemWidth / 2, itemWidth / 2);
				}
				
				imageAddedMap.remove(getItem(position).getId());
			}

			
			viewImageList.setVisibility(View.VISIBLE);
		}else{
			viewImageList.setVisibility(View.GONE);
		}

		// Each listener captures position and calls getItem only when clicked, so it acts on
		// whatever item is at that index at click time.
		viewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group screen gets a Group carrying only the id and name copied from the
				// writing.
				Group group = new Group();
				group.setId(getItem(position).getGroup_id());
				group.setGroup_nm(getItem(position).getGroup_nm());

				Intent intent = new Intent(getContext(), GroupMainActivity.class);
				intent.putExtra("group", group);
				
				getContext().startActivity(intent);
			}
		});

		view.findViewById(R.id.view_etc_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(getContext());
				adb.setItems(new String[] { getContext().getString(R.string.deliver), getContext().getString(R.string.delete), getContext().getString(R.string.bookmark) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								// Cases follow the order of the setItems array. 0 is deliver,
								// which opens the editor with this item to forward in its group.
								case 0:
									Group group = new Group();
									group.setId(getItem(position).getGroup_id());
									group.setGroup_nm(getItem(position).getGroup_nm());
									Intent intent = new Intent(getContext(), AddWritingActivity.class);
									intent.putExtra("deliveryItem", getItem(position));
									intent.putExtra("group", group);
									getContext().startActivity(intent);
									
									break;
								// Delete: the item is captured before the task starts, so the
								// callback removes that exact object even if indexes change
								// meanwhile. ArrayAdapter.remove also notifies the list.
								case 1:
									final Writing item = getItem(position);
									new DelWritingTask(getContext(), item.getId(), new DelWritingTask.OnRequestDelWritingListener() {
										@Override
										public void onResultDelWriting(RequestResult requestResult) {
											if (requestResult != null && "0".equals(requestResult.get_STATUS())) remove(item);
										}
									}).execute();
									break;
								}
							}
						});
				adb.show();
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the adapter's context to be an Activity, so the details screen
				// can report back under GO_WRITING_DETAILS.
				Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
				intent.putExtra("item", getItem(position));
				((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_WRITING_DETAILS);
			}
		});
		
		viewWritingComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same details screen as a row tap, but flagged to open for writing a comment.
				Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
				intent.putExtra("isWritingComment", true);
				intent.putExtra("item", getItem(position));
				((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_WRITING_DETAILS);
			}
		});
		
		return view;
	}
	
	/**
	 * Inserts the new items at index taskWayType through List.addAll(int, Collection). For
	 * example, with 20 items, 0 puts them on top and 20 appends them; any value outside 0..size
	 * throws IndexOutOfBoundsException.
	 */
	public void addAll(int taskWayType, ArrayList<Writing> items) {
		this.items.addAll(taskWayType, items);
		notifyDataSetChanged();
	}
	
	/**
	 * Finds the first entry with the same id. A del_fl of "Y" removes it; otherwise only its read
	 * flag is copied. The adapter is notified even when no id matches.
	 */
	public void refreshItem(Writing writing){
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId()==writing.getId()) {
				if ("Y".equals(writing.getDel_fl())) {
					items.remove(i);
				}else{
					items.get(i).setRead_fl(writing.getRead_fl());
				}
				break;
			}
		}
		notifyDataSetChanged();
	}
}
