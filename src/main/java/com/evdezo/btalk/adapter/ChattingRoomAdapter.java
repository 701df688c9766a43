/*
 * Lists chatting rooms with a title picked by room_type and filters them by search text. items
 * holds every room; shown is a separate copy handed to ArrayAdapter, so setSearchText clears and
 * refills shown in place and the adapter reads the new subset. getView binds the title highlight,
 * last message with emoticons, time, unread and member counts, profile or type icon, and a
 * message-type icon. A tap opens ChattingActivity; a long press runs DelChattingRoomTask, whose
 * callback prunes items and reapplies the filter.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.asyncTask.DelChattingRoomTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Chatting rooms, latest first as given, filtered by a search text in the title and member names.
 * A tap opens the room (view_mode passed on), a long press offers to delete it.
 */
public class ChattingRoomAdapter extends ArrayAdapter<ChattingRoom> implements DelChattingRoomTask.IDelChattingRoomListener {
	/** Icon of a last message by msg_type % 50 (1 text shows none). */
	private static final int[] MSG_TYPE_ICONS = {0, 0, R.drawable.ic_photo_album_gray_24dp, R.drawable.ic_attach_file_gray_24dp,
			R.drawable.ic_map_gray_24dp, R.drawable.ic_call_gray_24dp, R.drawable.ic_play_circle_outline_gray_24dp};

	/**
	 * Every room; only onDelChattingRoom removes entries from it.
	 */
	private ArrayList<ChattingRoom> items;
	/**
	 * The same list object ArrayAdapter was built with, so refilling it changes what getCount and
	 * getItem see.
	 */
	private ArrayList<ChattingRoom> shown;
	private String searchText = "";
	/**
	 * Passed to ChattingActivity on every tap; 1 unless the three-argument constructor sets it.
	 */
	private int view_mode = 1;
	private ImageLoader imageLoader;
	private EmoticonUtil emoticonUtil;

	public ChattingRoomAdapter(Context context, ArrayList<ChattingRoom> items) {
		// Copies items so that clearing shown in setSearchText never empties the full list.
		this(context, items, new ArrayList<ChattingRoom>(items));
	}

	public ChattingRoomAdapter(Context context, ArrayList<ChattingRoom> items, int view_mode) {
		this(context, items);
		this.view_mode = view_mode;
	}

	private ChattingRoomAdapter(Context context, ArrayList<ChattingRoom> items, ArrayList<ChattingRoom> shown) {
		// The adapter's backing list is shown, not items.
		super(context, R.layout.adapter_chatting_room, shown);
		this.items = items;
		this.shown = shown;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.no_profile);
		emoticonUtil = new EmoticonUtil(context);
		emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
	}

	public void setSearchText(String searchText) {
		// A null search is treated as no filter.
		this.searchText = searchText == null ? "" : searchText;
		shown.clear();
		for (ChattingRoom room : items) {
			// The match is case-sensitive and checks the display title or the member names.
			if (this.searchText.trim().equals("") || title(room).contains(this.searchText)
					|| (room.getMember_nms() != null && room.getMember_nms().contains(this.searchText))) {
				shown.add(room);
			}
		}
		notifyDataSetChanged();
	}

	private String title(ChattingRoom room) {
		// Type 1 uses member_nm, types 2 and 3 use member_nms, and any other type uses title. For
		// example, type 2 with member_nms "A, B" gives "A, B".
		String title = room.getRoom_type() == 1 ? room.getMember_nm()
				: room.getRoom_type() == 2 || room.getRoom_type() == 3 ? room.getMember_nms() : room.getTitle();
		// A blank choice falls back to member_nms, then title, and never returns null.
		if (title == null || title.trim().equals("")) {
			title = room.getMember_nms() != null ? room.getMember_nms() : room.getTitle();
		}
		return title == null ? "" : title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_chatting_room, parent, false);
		}
		final ChattingRoom room = getItem(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvUnreadCnt = (TextView) convertView.findViewById(R.id.tv_unread_cnt);
		TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
		TextView tvMemberCnt = (TextView) convertView.findViewById(R.id.tv_member_cnt);
		ImageView ivMsgType = (ImageView) convertView.findViewById(R.id.iv_msg_type);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);

		tvTitle.setText(SearchUtil.highlight(searchText, title(room)));
		tvMsg.setText(room.getMsg());
		emoticonUtil.setEmoticon(tvMsg);
		((TextView) convertView.findViewById(R.id.tv_updated_time)).setText(DateUtil.longToFormat(room.getUpdated_time(), "yyyy.MM.dd\nHH:mm:ss"));
		tvUnreadCnt.setText(String.valueOf(room.getUnread_cnt()));
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
		tvUnreadCnt.setVisibility(room.getUnread_cnt() > 0 ? View.VISIBLE : View.INVISIBLE);
		tvMemberCnt.setText(String.valueOf(room.getMember_cnt()));
		// Type 1 rooms show no member count.
		tvMemberCnt.setVisibility(room.getRoom_type() == 1 ? View.GONE : View.VISIBLE);

		// Types 3 and 4 show a fixed icon instead of a profile image.
		boolean icon = room.getRoom_type() == 3 || room.getRoom_type() == 4;
		convertView.findViewById(R.id.view_profile).setVisibility(icon ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.view_icon).setVisibility(icon ? View.VISIBLE : View.GONE);
		// The manager label shows only on type 4 rooms whose user_id equals the logged-in user's
		// id.
		convertView.findViewById(R.id.tv_room_manager).setVisibility(room.getRoom_type() == 4
				&& room.getUser_id() == MainApplication.mUser.getId() ? View.VISIBLE : View.GONE);
		if (icon) {
			ivIcon.setImageResource(room.getRoom_type() == 3 ? R.drawable.ic_launcher_black : R.drawable.ic_signal_variant_black_48dp);
		} else {
			imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + room.getProfile_img()),
					(ImageView) convertView.findViewById(R.id.iv_profile));
		}
		// Only the remainder by 50 picks the icon. For example, 52 gives 2 and the photo icon, 51
		// gives 1 and no icon, and 57 gives 7, which is past the table, so no icon.
		int type = room.getMsg_type() % 50;
		ivMsgType.setVisibility(type < MSG_TYPE_ICONS.length && MSG_TYPE_ICONS[type] != 0 ? View.VISIBLE : View.GONE);
		// The image is set only when the visibility check above found a nonzero entry.
		if (ivMsgType.getVisibility() == View.VISIBLE) {
			ivMsgType.setImageResource(MSG_TYPE_ICONS[type]);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ChattingActivity.class);
				intent.putExtra("item", room);
				intent.putExtra("view_mode", view_mode);
				getContext().startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(title(room));
				builder.setItems(new String[]{getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The room id is sent as a string, and this adapter receives the result.
						new DelChattingRoomTask(getContext(), String.valueOf(room.getId()), ChattingRoomAdapter.this).execute();
					}
				});
				builder.create().show();
				// Returning true consumes the long press, so the tap listener does not also open
				// the room.
				return true;
			}
		});
		return convertView;
	}

	@Override
	public void onDelChattingRoom(RequestResult result, String ids) {
		// A null result shows no toast and changes nothing.
		if (result == null) return;
		if ("0".equals(result.get_STATUS())) {
			// ids may hold several comma-separated ids. Scanning backwards keeps indices valid
			// while removing, and every room with a matching id is removed.
			for (String id : ids.split(",")) {
				for (int i = items.size() - 1; i >= 0; i--) {
					if (id.equals(String.valueOf(items.get(i).getId()))) {
						items.remove(i);
					}
				}
			}
			// Reapplies the current filter so shown is rebuilt from the pruned items and the list
			// refreshes.
			setSearchText(searchText);
			ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_room_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_room_fail_msg));
		}
	}
}
