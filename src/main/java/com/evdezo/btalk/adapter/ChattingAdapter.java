/*
 * Binds a list of chat messages to list rows, inflating an outgoing or incoming layout per message
 * and filling in text, images, files, locations, calls, videos or contacts according to the
 * message type. initHeader scans the whole list to decide which positions show a date header and
 * which show the sender's name and picture, and every method here that changes the list reruns it
 * before the list is redrawn. A long press opens a menu whose entries depend on the room and the
 * sender; its delete and notice choices start background tasks that report back through
 * onDelChattingMsg and onAddChattingNotice. While the busy flag is set, rows take images only from
 * the loaders' caches, and clearing it redraws the list.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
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
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.asyncTask.AddChattingNoticeTask;
import com.evdezo.btalk.asyncTask.DelChattingMsgTask;
import com.evdezo.btalk.asyncTask.DownloadFileTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingAdapter extends ArrayAdapter<ChattingMsg> implements DelChattingMsgTask.IDelChattingMsgListener, AddChattingNoticeTask.IAddChattingNoticeListener{

	/**
	 * Same list object the constructor hands to the superclass, so edits made here change what the
	 * adapter shows; initHeader must be rerun after each edit.
	 */
	private ArrayList<ChattingMsg> items = new ArrayList<ChattingMsg>();
	/**
	 * Day keys in yyyyMMdd form, one per date header, in list order; read only to build mSections.
	 */
	private List<String> alpabetList = new ArrayList<String>();
	/**
	 * Maps each position that starts a new day to its day key; getView shows the date header only
	 * at these positions.
	 */
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	/**
	 * First character of each day key, concatenated in header order.
	 */
	private String mSections = "";
	private Map<String, Boolean> imageLoadingMap = new HashMap<String, Boolean>();
	private ImageLoader profileLoader;
	/**
	 * Maps the positions that show the sender's name and picture to that sender's id.
	 */
	private Map<Integer, Long> profileMap = new HashMap<Integer, Long>();
	/**
	 * Room whose messages are shown; it may be null, which hides every unread badge and limits the
	 * long-press menu to copy and delete.
	 */
	private ChattingRoom item = new ChattingRoom();
	private ImageLoader imageLoader;
	private ImageLoader memoImageLoader;
	/**
	 * While true, getView asks the loaders for cached images only.
	 */
	private boolean isBusy = false;
	private EmoticonUtil emoticonUtil;

	/**
	 * The caller's list is passed to the superclass and also kept in items, so both refer to one
	 * list.
	 */
	public ChattingAdapter(Context context, ArrayList<ChattingMsg> items, ChattingRoom item) {
		super(context, R.layout.adapter_chatting_out, items);
		this.items = items;
		this.item = item;
		emoticonUtil = new EmoticonUtil(context);
		// Emoticons inside message text are drawn 16dp in size.
		emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16));
		// Must run before the first getView, which reads indexMap and profileMap.
		initHeader();

		// Profile pictures fall back to the no_profile drawable.
		profileLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		profileLoader.setDefaultDrawable(R.drawable.no_profile);

		// Loader for message pictures: 200dp wide and decoded against a required size of 300.
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
		imageLoader.setImageWidth(ScreenUtil.getDpToPix(context, 200));
		imageLoader.setResize(true);
		imageLoader.setPreResize(true);
		imageLoader.setRequiredSize(true);
		imageLoader.setREQUIRED_SIZE(300);

		// Loader for type 8 and 58 images: same width, but with the required-size step turned off.
		memoImageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		memoImageLoader.setDefaultDrawable(R.drawable.noimage);
		memoImageLoader.setImageWidth(ScreenUtil.getDpToPix(context, 200));
		memoImageLoader.setRequiredSize(false);
		memoImageLoader.setResize(true);
		memoImageLoader.setPreResize(true);
	}

	/**
	 * One pass over items that rebuilds all header and profile markers from scratch, so it works
	 * no matter where messages were added or removed.
	 */
	private void initHeader() {

		alpabetList.clear();
		indexMap.clear();
		profileMap.clear();
		
		// user_id and old_time start at 0 and empty, so the first message normally gets a profile
		// marker.
		long user_id = 0;
		String time = "";
		String old_time = "";
		String header_time = "";

		for(int i=0;i<items.size();i++){
			
			time = DateUtil.longToFormat(items.get(i).getCreated_time(), "yyyyMMddHHmm");
			// A message shows its sender's profile when the sender or the minute differs from the
			// last marked one. For A at 10:01, A at 10:01, B at 10:01, A at 10:02, positions 0, 2
			// and 3 are marked.
			if(items.get(i).getUser_id() != user_id || !time.equals(old_time)){
				profileMap.put(i, items.get(i).getUser_id());
				
				user_id = items.get(i).getUser_id();
				
				old_time = time;
			}

			// Messages with an empty formatted time never start a date header, and header_time
			// stays unchanged for the next message.
			if(items.get(i).getCreated_time_format().equals(""))
				continue;

			// A header starts when the day key differs from the last header's day; a second
			// message on the same day is skipped here.
			time = DateUtil.longToFormat(items.get(i).getCreated_time(), "yyyyMMdd");
			if(!header_time.equals("") && time.equals(header_time))
				continue;

			alpabetList.add(time);
			indexMap.put(i, time);
			header_time = time;

			profileMap.put(i, items.get(i).getUser_id());
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < alpabetList.size(); i++) {
			String alpabet = alpabetList.get(i);
			sb.append(alpabet.charAt(0));
		}
		mSections = sb.toString();
	}

	/**
	 * Builds a complete row for one message: layout, bubble background, unread badge, date header,
	 * the content view for its type, and long-press handlers.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Assign the view we are converting to a local variable
		View v = convertView;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The current user's own messages use the outgoing layout; all others use the incoming
		// one, which also has a name and a picture.
		if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
			v = inflater.inflate(R.layout.adapter_chatting_out, parent, false);	
		}else{
			v = inflater.inflate(R.layout.adapter_chatting_in, parent, false);
			final View view_profile = v.findViewById(R.id.view_profile);
			final TextView tv_user_nm = (TextView)v.findViewById(R.id.tv_user_nm);
			tv_user_nm.setText(getItem(position).getNickname());
			final ImageView iv_profile = (ImageView)v.findViewById(R.id.iv_profile);
			// Name and picture appear only where initHeader marked the position. The picture
			// becomes INVISIBLE so it keeps its space and bubbles stay aligned, while the name
			// becomes GONE.
			if(profileMap.containsKey(position)){
				profileLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);
				view_profile.setVisibility(View.VISIBLE);
				tv_user_nm.setVisibility(View.VISIBLE);
			}else{
				view_profile.setVisibility(View.INVISIBLE);
				tv_user_nm.setVisibility(View.GONE);
			}
			view_profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the picture opens the details screen for this message's sender.
					Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
					intent.putExtra("user_id", getItem(position).getUser_id());
					getContext().startActivity(intent);
				}
			});
		}

		final TextView tv_unread_cnt = (TextView)v.findViewById(R.id.tv_unread_cnt);
		View view_header = v.findViewById(R.id.view_header);
		final View view_msg = v.findViewById(R.id.view_msg);

		// Types 8 and 58 get a flat background color further down; every other type gets an in or
		// out bubble here.
		if(getItem(position).getMsg_type() != 8 && getItem(position).getMsg_type() != 58){
			if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
				view_msg.setBackground(getContext().getResources().getDrawable(R.drawable.out_message_bg));
			}else{
				view_msg.setBackground(getContext().getResources().getDrawable(R.drawable.in_message_bg));
			}
		}

		final TextView tv_header = (TextView)v.findViewById(R.id.tv_header);
		final TextView tv_msg = (TextView)v.findViewById(R.id.tv_msg);
		final TextView tv_created_time = (TextView)v.findViewById(R.id.tv_created_time);		
		final View view_attachment = v.findViewById(R.id.view_attachment);
		final ImageView iv_attachment = (ImageView)v.findViewById(R.id.iv_attachment);
		final ImageView iv_video_play = (ImageView)v.findViewById(R.id.iv_video_play);

		final Button btn_file = (Button)v.findViewById(R.id.btn_file);
		final View view_phone_request = v.findViewById(R.id.view_phone_request);
		final Button btn_call = (Button)v.findViewById(R.id.btn_call);
		final TextView tv_call_number = (TextView)v.findViewById(R.id.tv_call_number);
		// The buttons neither take focus nor handle taps, so presses go to the surrounding views
		// whose listeners are set below.
		btn_file.setFocusable(false);
		btn_file.setClickable(false);
		btn_call.setFocusable(false);
		btn_call.setClickable(false);
		final View view_file = v.findViewById(R.id.view_file);
		final TextView tv_file_nm = (TextView)v.findViewById(R.id.tv_file_nm);
		final TextView tv_file_size = (TextView)v.findViewById(R.id.tv_file_size);
		final View view_contacts = v.findViewById(R.id.view_contacts);
		final TextView tv_contacts = (TextView)v.findViewById(R.id.tv_contacts);	

		// The unread badge depends on room type. In type 1, own messages show "1" until their read
		// flag is "Y". In types 2, 3 and 5, any message shows its unread count when it is above 0.
		// In type 4, own messages show the count if the room's user id is the current user's, and
		// otherwise "1" until isReadMsg reports the room's user as having read it. Other room
		// types leave the badge as the layout defines it.
		if(item == null){
			tv_unread_cnt.setVisibility(View.INVISIBLE);
		}else if(item.getRoom_type() == 1){
			if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
				if("Y".equals(getItem(position).getRead_fl())){
					tv_unread_cnt.setVisibility(View.INVISIBLE);
				}else{
					tv_unread_cnt.setText("1");
					tv_unread_cnt.setVisibility(View.VISIBLE);
				}
			}else{
				tv_unread_cnt.setVisibility(View.INVISIBLE);
			}			
		}else if(item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 5){
			tv_unread_cnt.setText(String.valueOf(getItem(position).getUnread_cnt()));
			if(getItem(position).getUnread_cnt() > 0){
				tv_unread_cnt.setVisibility(View.VISIBLE);
			}else{
				tv_unread_cnt.setVisibility(View.INVISIBLE);
			}
		}else if(item.getRoom_type() == 4){
			if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
				if(item.getUser_id() == MainApplication.mUser.getId()){
					tv_unread_cnt.setText(String.valueOf(getItem(position).getUnread_cnt()));
					if(getItem(position).getUnread_cnt() > 0){
						tv_unread_cnt.setVisibility(View.VISIBLE);
					}else{
						tv_unread_cnt.setVisibility(View.INVISIBLE);
					}
				}else{
					if(isReadMsg(String.valueOf(item.getUser_id()), getItem(position))){
						tv_unread_cnt.setVisibility(View.INVISIBLE);
					}else{
						tv_unread_cnt.setText("1");
						tv_unread_cnt.setVisibility(View.VISIBLE);
					}
				}
			}else{
				tv_unread_cnt.setVisibility(View.INVISIBLE);
			}
		}

		// Positions listed in indexMap show the full date, for example 2024.03.05 with the short
		// weekday name in parentheses.
		if(indexMap.containsKey(position)){
			tv_header.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd (E)"));
			view_header.setVisibility(View.VISIBLE);
		}else{
			view_header.setVisibility(View.GONE);
		}

		// Text is set only when present; the row was just inflated, so a missing message leaves
		// the layout's default text.
		if(getItem(position).getMsg() != null)
			tv_msg.setText(getItem(position).getMsg());

		// Each type branch shows one content view and hides the rest. The 5x types also switch to
		// the bg_individual_chatting background. Types that match no branch keep the layout's
		// defaults.
		if(getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51){

			if(getItem(position).getMsg_type() == 51)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			tv_msg.setVisibility(View.VISIBLE);
			view_attachment.setVisibility(View.GONE);
			view_file.setVisibility(View.GONE);
			view_phone_request.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			view_contacts.setVisibility(View.GONE);
		}else if(getItem(position).getMsg_type() == 2 || getItem(position).getMsg_type() == 52 
				|| getItem(position).getMsg_type() == 8 || getItem(position).getMsg_type() == 58){

			// Types 8 and 58 use memoImageLoader, with no tap action.
			if(getItem(position).getMsg_type() == 8 || getItem(position).getMsg_type() == 58){
				view_msg.setBackgroundColor(getContext().getResources().getColor(R.color.chattingBg));

				// Tapping does nothing, and a long press still reaches the attachment listener set
				// after the branches.
				view_attachment.setOnClickListener(null);
				
				String url = getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment());
				// When busy, only a cached copy is shown, so rows drawn in that state can stay on
				// the default image until setBusy(false) redraws them.
				if(isBusy){
					memoImageLoader.DisplayImageCache(url, iv_attachment);
				}else memoImageLoader.DisplayImage(url, iv_attachment);
			}else{
				// A tap opens the photo viewer over every type 2 and 52 image in the list,
				// starting at this one. For paths [a, b, c] and this message b, position is 1. If
				// a path repeats, the last match wins, and 0 is used when none match.
				view_attachment.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intentl = new Intent(getContext(), PhotoDetailsActivity.class);
						String[] array = getImagePaths();
						int position_index = 0;
						for(int i=0;i<array.length;i++){
							if(array[i].equals(getItem(position).getAttachment()))
								position_index = i;
						}
						intentl.putExtra("position", position_index);
						intentl.putExtra("imagePaths", array);
						getContext().startActivity(intentl);
					}
				});
				
				String url = getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment());
				if(isBusy){
					imageLoader.DisplayImageCache(url, iv_attachment);
				}else imageLoader.DisplayImage(url, iv_attachment);
			}

			if(getItem(position).getMsg_type() == 52)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			tv_msg.setVisibility(View.GONE);
			view_attachment.setVisibility(View.VISIBLE);
			view_file.setVisibility(View.GONE);
			view_phone_request.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			view_contacts.setVisibility(View.GONE);

		}else if(getItem(position).getMsg_type() == 3 || getItem(position).getMsg_type() == 53){

			if(getItem(position).getMsg_type() == 53)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			tv_file_nm.setText(getItem(position).getAttachment_nm());
			tv_file_size.setText(FileUtil.readableFileSize(getItem(position).getAttachment_size()));

			view_file.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new DownloadFileTask(getContext(), getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment()),
							getItem(position).getAttachment_nm()).execute();
				}
			});

			view_file.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showLongClickDialog(position);
					return true;
				}
			});

			tv_msg.setVisibility(View.GONE);
			view_attachment.setVisibility(View.GONE);
			view_file.setVisibility(View.VISIBLE);
			view_phone_request.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			view_contacts.setVisibility(View.GONE);

		}else if(getItem(position).getMsg_type() == 4 || getItem(position).getMsg_type() == 54){

			if(getItem(position).getMsg_type() == 54)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			view_attachment.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {

					// attachment_nm holds "name,latitude,longitude". For "Office,37.5,127.0" the
					// URI becomes geo:0,0?q=37.5,127.0(Office). A map screen opens only if an
					// installed activity resolves the intent for the named package.
					if(getItem(position).getAttachment_nm() != null){
						String[] array = getItem(position).getAttachment_nm().split(",");
						Uri gmmIntentUri = Uri.parse("geo:0,0?q="+ array[1] +","+ array[2] +"("+ array[0] +")");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
							getContext().startActivity(mapIntent);
						}
					}
				}
			});

			// Only this branch records the non-busy URL in imageLoadingMap before loading.
			String url = getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment());
			if(isBusy){
				imageLoader.DisplayImageCache(url, iv_attachment);
			}else{
				imageLoadingMap.put(url, true);
				imageLoader.DisplayImage(url, iv_attachment);
			}

			tv_msg.setVisibility(View.GONE);
			view_attachment.setVisibility(View.VISIBLE);
			view_file.setVisibility(View.GONE);
			view_phone_request.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			view_contacts.setVisibility(View.GONE);

		}else if(getItem(position).getMsg_type() == 5 || getItem(position).getMsg_type() == 55){

			if(getItem(position).getMsg_type() == 55)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			// attachment_nm holds the phone number, formatted for display.
			tv_call_number.setText(PhoneNumberUtils.formatNumber(getItem(position).getAttachment_nm()));

			view_phone_request.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the call-phone permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getItem(position).getAttachment_nm()));

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getContext().startActivity(intent);
				}
			});

			view_phone_request.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showLongClickDialog(position);
					return true;
				}
			});

			tv_msg.setVisibility(View.GONE);
			view_attachment.setVisibility(View.GONE);
			view_file.setVisibility(View.GONE);
			view_phone_request.setVisibility(View.VISIBLE);
			iv_video_play.setVisibility(View.GONE);
			view_contacts.setVisibility(View.GONE);

		}else if(getItem(position).getMsg_type() == 6 || getItem(position).getMsg_type() == 56){

			if(getItem(position).getMsg_type() == 56)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			// The preview image comes from the etc field, while a tap downloads the file in
			// attachment under the name in attachment_nm.
			String url = getContext().getString(R.string.base_url, "/" + getItem(position).getEtc());
			if(isBusy){
				imageLoader.DisplayImageCache(url, iv_attachment);
			}else imageLoader.DisplayImage(url, iv_attachment);

			view_attachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new DownloadFileTask(getContext(), getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment()),
							getItem(position).getAttachment_nm()).execute();

				}
			});

			tv_msg.setVisibility(View.GONE);
			view_attachment.setVisibility(View.VISIBLE);
			view_file.setVisibility(View.GONE);
			view_phone_request.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.VISIBLE);
			view_contacts.setVisibility(View.GONE);

		}else if(getItem(position).getMsg_type() == 7 || getItem(position).getMsg_type() == 57){

			if(getItem(position).getMsg_type() == 57)
				view_msg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));

			// attachment_nm holds a JSON object with DISPLAY_NAME and NUMBER. If it is missing or
			// fails to parse, the contact view is still shown, but with no text and no listeners.
			if(getItem(position).getAttachment_nm() != null && !getItem(position).getAttachment_nm().equals("")){

				try {
					JSONObject json = new JSONObject(getItem(position).getAttachment_nm());
					final String displayName = json.getString("DISPLAY_NAME");
					final String number = json.getString("NUMBER");

					tv_contacts.setText(displayName);

					view_contacts.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Opens the system screen for adding a contact, filled in with the
							// shared name and number.
							Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
							Bundle bundle = new Bundle();
							bundle.putString(ContactsContract.Intents.Insert.PHONE, number);
							bundle.putString(ContactsContract.Intents.Insert.NAME, displayName);
							intent.putExtras(bundle);
							getContext().startActivity(intent);
						}
					});

					view_contacts.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showLongClickDialog(position);
							return true;
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}

			tv_msg.setVisibility(View.GONE);
			view_attachment.setVisibility(View.GONE);
			view_file.setVisibility(View.GONE);
			view_phone_request.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			view_contacts.setVisibility(View.VISIBLE);
		}

		tv_created_time.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "HH:mm:ss"));

		// Set for every type after the branches. It returns true, so a long press on the
		// attachment is consumed there.
		view_attachment.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(position);
				return true;
			}
		});

		// The row-level handler returns false, so the long press is not consumed and keeps
		// propagating after the menu opens.
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(position);
				return false;
			}
		});
		
		// Runs last, after tv_msg has its final text, so emoticon codes in that text are rendered
		// as images.
		emoticonUtil.setEmoticon(tv_msg);

		return v;

	}

	/**
	 * Chooses the menu entries from the room and the sender, then acts on the entry picked. Copy
	 * appears only for types 1 and 51. Notice appears for a room whose user id is the current
	 * user's, or in room type 1. The one-to-one entry appears only in room type 4, when the room's
	 * user is the current user and the message is someone else's.
	 */
	public void showLongClickDialog(final int position){
		final String[] menus;
		if(item != null && item.getRoom_type() == 4 && item.getUser_id() == MainApplication.mUser.getId() 
				&& MainApplication.mUser.getId() != getItem(position).getUser_id()){
			if(getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51){
				menus = new String[]{getContext().getString(R.string.copy), getContext().getString(R.string.delete), 
						getContext().getString(R.string.notice1),getContext().getString(R.string.consult_one_to_one_chatting)};
			}else{
				menus = new String[]{getContext().getString(R.string.delete), getContext().getString(R.string.notice1),
						getContext().getString(R.string.consult_one_to_one_chatting)};
			}

		}else if(item != null && (item.getRoom_type() == 1 || MainApplication.mUser.getId() == item.getUser_id())){
			if(getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51){
				menus = new String[]{getContext().getString(R.string.copy), getContext().getString(R.string.delete), getContext().getString(R.string.notice1)};
			}else{
				menus = new String[]{getContext().getString(R.string.delete),getContext().getString(R.string.notice1)};
			}
		}else{
			if(getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51){
				menus = new String[]{getContext().getString(R.string.copy), getContext().getString(R.string.delete)};
			}else{
				menus = new String[]{getContext().getString(R.string.delete)};
			}
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		b.setItems(menus, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The pick is matched by comparing labels with string resources, so the four
				// labels must differ from one another.
				if(menus[which].equals(getContext().getString(R.string.copy))){
					try{
						// Older SDKs only have the text clipboard. Any exception is swallowed, and
						// then no toast is shown.
						if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
						{
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
							clipboard.setText(getItem(position).getMsg());
						}
						else
						{
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
							android.content.ClipData clip = android.content.ClipData.newPlainText(getContext().getResources().getString(R.string.message), getItem(position).getMsg());
							clipboard.setPrimaryClip(clip);
						}

						ToastUtil.show(getContext(), getContext().getString(R.string.copy_msg));
					} catch (Exception e) {

					}
				}else if(menus[which].equals(getContext().getString(R.string.delete))){
					// The server delete runs in the background, and its result comes back in
					// onDelChattingMsg.
					new DelChattingMsgTask(getContext(), String.valueOf(getItem(position).getId()), ChattingAdapter.this).execute();
				}else if(menus[which].equals(getContext().getString(R.string.notice1))){
					// Registers the message as a notice; the result comes back in
					// onAddChattingNotice.
					new AddChattingNoticeTask(getContext(), String.valueOf(getItem(position).getId()), ChattingAdapter.this).execute();
				}else if(menus[which].equals(getContext().getString(R.string.consult_one_to_one_chatting))){
					// Opens a new chat with this message's sender, passing the room and a User
					// built from the message. The context is cast to ChattingActivity, so this
					// entry works only inside that activity.
					Intent intent = new Intent(getContext(), ChattingActivity.class);
					intent.putExtra("item", item);
					
					User chUser = new User();
					chUser.setUser_id(getItem(position).getUser_id());
					chUser.setNickname(getItem(position).getNickname());
					intent.putExtra("userItem", chUser);
					
					((ChattingActivity)getContext()).startActivityForResult(intent, StaticValues.GO_CHATTING_MEMBER);

					// The current activity closes only when it already holds a user item.
					if(getContext() != null && ((ChattingActivity)getContext()).getUserItem() != null)
						((ChattingActivity)getContext()).finish();
				}
			}	      
		});
		AlertDialog pickFileAD = b.create();
		pickFileAD.show();
	}

	@Override
	public void addAll(Collection<? extends ChattingMsg> collection) {
		// The superclass appends to the shared list, then the header and profile markers are
		// rebuilt for the longer list.
		super.addAll(collection);
		initHeader();
	}

	/**
	 * Inserts straight into the shared list at position, for example 0 to put earlier messages at
	 * the top. The superclass is bypassed, so the headers are rebuilt and the view is notified
	 * here.
	 */
	public void addAll(int position, ArrayList<ChattingMsg> items) {
		this.items.addAll(position, items);
		initHeader();
		notifyDataSetChanged();
	}

	@Override
	public void onDelChattingMsg(RequestResult requestResult, String chatting_msg_ids) {
		if(requestResult != null){
			if("0".equals(requestResult.get_STATUS())){
				String[] chatting_msg_id_array = chatting_msg_ids.split(",");
				for(int i=0;chatting_msg_id_array != null && i<chatting_msg_id_array.length;i++){
					for(int j=0;j<items.size();j++){
						if(chatting_msg_id_array[i].equals(String.valueOf(items.get(j).getId()))){
							items.remove(j);
							break;
						}
					}
				}
				initHeader();
				notifyDataSetChanged();
				ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_message_success_msg));
			}else{
				ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_message_fail_msg));
			}
		}
	}

	/**
	 * Returns the live backing list, so changes made through it need initHeader and a notify to
	 * show up.
	 */
	public ArrayList<ChattingMsg> getItems(){
		return items;
	}

	/**
	 * Attachment paths of the type 2 and 52 messages, in list order; the photo viewer's start
	 * index is taken from this array.
	 */
	public String[] getImagePaths(){
		List<String> list = new ArrayList<String>();
		for(int i=0;i<items.size();i++){
			if(items.get(i).getMsg_type() == 2 || items.get(i).getMsg_type() == 52){
				list.add(items.get(i).getAttachment());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Marks every message read, which hides the room type 1 badges on the next draw.
	 */
	public void readMsg(){
		for(int i=0;i<items.size();i++){
			items.get(i).setRead_fl("Y");
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns false only when user_id is in the message's comma list. A null list counts as read.
	 * With "3,7" and user "7" it returns false.
	 */
	public boolean isReadMsg(String user_id, ChattingMsg item){
		boolean bool = true;
		String unread_user_ids = item.getUnread_user_ids();
		if(unread_user_ids != null){
			String[] arrayId = unread_user_ids.split(",");
			for(int j=0;j<arrayId.length;j++){
				if(arrayId[j].equals(user_id)){
					return false;
				}
			}
		}

		return bool;
	}

	/**
	 * For each message that lists user_id, lowers its unread count by one and removes that id from
	 * its list. With "3,7,9", count 3 and user "7", the result is "3,9" with count 2. Only the
	 * first occurrence in each message is removed.
	 */
	public void readMsg(String user_id){
		for(int i=0;i<items.size();i++){
			String unread_user_ids = items.get(i).getUnread_user_ids();
			if(unread_user_ids != null){
				String[] arrayId = unread_user_ids.split(",");
				for(int j=0;j<arrayId.length;j++){
					if(arrayId[j].equals(user_id)){
						items.get(i).setUnread_cnt((items.get(i).getUnread_cnt()-1));
						String user_ids = "";
						for(int k=0;k<arrayId.length;k++){
							if(j != k){
								if(!user_ids.equals(""))
									user_ids += ",";
								user_ids += arrayId[k];
							}
						}
						items.get(i).setUnread_user_ids(user_ids);
						break;
					}
				}
			}		
		}
		notifyDataSetChanged();
	}

	public boolean isBusy() {
		return isBusy;
	}

	/**
	 * Setting busy only changes the flag. Clearing it redraws the list so rows drawn from cache
	 * load their full images.
	 */
	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
		if(!isBusy){
			notifyDataSetChanged();
		}
	}

	@Override
	public void onAddChattingNotice(RequestResult result) {
		// A null result is ignored. On status "0" inside ChattingActivity, the notice area is
		// refreshed and a toast is shown.
		if(result == null)
			return;
		if("0".equals(result.get_STATUS()) && (getContext() instanceof ChattingActivity)){
			((ChattingActivity)getContext()).refreshNotice();
			ToastUtil.show(getContext(), getContext().getString(R.string.register_notice));
		}
	}
}
