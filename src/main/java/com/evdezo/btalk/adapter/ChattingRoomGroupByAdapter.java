/*
 * Binds chat rooms, grouped under named headers, into an animated expandable list. Each Group
 * supplies a header row with its name and room count, and each ChattingRoom in its list becomes a
 * child row with title, last message, time, unread count and either a profile image or an icon.
 * Tapping a room opens ChattingActivity with the room and the adapter's view mode. Long-pressing
 * offers delete, which runs DelChattingRoomTask with this adapter as its listener.
 * onDelChattingRoom then removes the deleted rooms from the shared group lists and refreshes, so
 * the lists must stay in step with what the widget last counted.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.asyncTask.DelChattingRoomTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class ChattingRoomGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelChattingRoomTask.IDelChattingRoomListener {

    /**
     * The constructors replace this empty list with the caller's own list object, so removals in
     * onDelChattingRoom change the caller's data too.
     */
    private ArrayList<Group> items = new ArrayList<Group>();
    private Context context;
    private ImageLoader imageLoader;
    private EmoticonUtil emoticonUtil;
    /**
     * Passed unchanged to ChattingActivity as the "view_mode" extra; it is 1 unless the
     * three-argument constructor sets it.
     */
    private int view_mode = 1;

    public ChattingRoomGroupByAdapter(Context context, ArrayList<Group> items) {
        this.context = context;
        this.items = items;
        // Profile images load through this loader with no_profile as its default drawable, and
        // emoticons are sized at 16dp converted to pixels.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        emoticonUtil = new EmoticonUtil(context);
        emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    /**
     * Same setup as the two-argument constructor, plus the view mode that is passed on when a room
     * is opened.
     */
    public ChattingRoomGroupByAdapter(Context context, ArrayList<Group> items, int view_mode) {
        this.context = context;
        this.items = items;
        this.view_mode = view_mode;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        emoticonUtil = new EmoticonUtil(context);
        emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getChattingRoomList().size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is reused when given, and every field below is set on each call so no
        // value from another group remains.
        if( convertView == null ){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group, parent, false);
        }
        ImageView ivIndicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // The indicator drawable is chosen from the expanded state on every bind.
        if( isExpanded ) {
            ivIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        }else{
            ivIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }
        convertView.findViewById(R.id.view_index).setVisibility(View.GONE);
        TextView tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
        TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
        // Only the first header shows the index label; INVISIBLE rather than GONE keeps the same
        // spacing on the other headers.
        if( groupPosition == 0 ) {
            tvIndex.setVisibility(View.VISIBLE);
        }else{
            tvIndex.setVisibility(View.INVISIBLE);
        }
        TextView tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
        tvGroupName.setText(getGroup(groupPosition).getGroup_nm());
        // Shows the number of rooms in the group, e.g. a group holding 3 rooms shows "3".
        tvCount.setText(String.valueOf(getRealChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps are handled instead by the click listeners set on each
        // child view.
        return false;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // resultView always ends up as the possibly new convertView; both branches assign the same
        // view.
        View resultView = null;
        if( convertView == null ){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_chatting_room, parent, false);
            resultView = convertView;
        }else{
            resultView = convertView;
        }

        View viewProfile = resultView.findViewById(R.id.view_profile);
        View viewIcon = resultView.findViewById(R.id.view_icon);
        TextView tvTitle = (TextView) resultView.findViewById(R.id.tv_title);
        TextView tvUnreadCnt = (TextView) resultView.findViewById(R.id.tv_unread_cnt);
        TextView tvMsg = (TextView) resultView.findViewById(R.id.tv_msg);
        TextView tvUpdatedTime = (TextView) resultView.findViewById(R.id.tv_updated_time);
        TextView tvMemberCnt = (TextView) resultView.findViewById(R.id.tv_member_cnt);
        TextView tvRoomManager = (TextView) resultView.findViewById(R.id.tv_room_manager);
        ImageView ivProfile = (ImageView) resultView.findViewById(R.id.iv_profile);
        ImageView ivMsgType = (ImageView) resultView.findViewById(R.id.iv_msg_type);
        ImageView ivIcon = (ImageView) resultView.findViewById(R.id.iv_icon);

        // getChild is looked up again for each field and indexes the group's room list, so that
        // list must not change between the widget's count and this bind.
        tvMsg.setText(getChild(groupPosition, childPosition).getMsg());
        // The updated time is formatted on two lines, date first and then time.
        tvUpdatedTime.setText(DateUtil.longToFormat(getChild(groupPosition, childPosition).getUpdated_time(), "yyyy.MM.dd\nHH:mm:ss"));
        // Runs after setText so that the emoticon pass works on the message text just set.
        emoticonUtil.setEmoticon(tvMsg);

        if( getChild(groupPosition, childPosition).getUnread_cnt() > 0 ){
            tvUnreadCnt.setText(String.valueOf(getChild(groupPosition, childPosition).getUnread_cnt()));
            tvUnreadCnt.setVisibility(View.VISIBLE);
        }else{
            tvUnreadCnt.setVisibility(View.INVISIBLE);
        }

        // Room types 3 and 4 show an icon instead of a profile image
        if( getChild(groupPosition, childPosition).getRoom_type() == 3 ){
            viewProfile.setVisibility(View.GONE);
            viewIcon.setVisibility(View.VISIBLE);
            tvRoomManager.setVisibility(View.GONE);
            ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_black));
        }else if( getChild(groupPosition, childPosition).getRoom_type() == 4 ){
            viewProfile.setVisibility(View.GONE);
            viewIcon.setVisibility(View.VISIBLE);
            // For room type 4, the manager label shows only when the room's user_id equals the id
            // of MainApplication.mUser.
            if( getChild(groupPosition, childPosition).getUser_id() == MainApplication.mUser.getId() ) {
                tvRoomManager.setVisibility(View.VISIBLE);
            }else{
                tvRoomManager.setVisibility(View.GONE);
            }
            ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_signal_variant_black_48dp));
        }else{
            tvRoomManager.setVisibility(View.GONE);
            viewProfile.setVisibility(View.VISIBLE);
            viewIcon.setVisibility(View.GONE);
            // Other room types load the profile image from the base_url string resource, with the
            // room's profile_img appended after a slash.
            imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + getChild(groupPosition, childPosition).getProfile_img()), ivProfile);
        }

        // Icon for the type of the last message
        if( getChild(groupPosition, childPosition).getMsg_type() == 1 ||
                getChild(groupPosition, childPosition).getMsg_type() == 51 ){
            // Codes pair up as n and n + 50, so 2 and 52 both show the photo icon; this first pair
            // and any unlisted code hide the icon.
            ivMsgType.setVisibility(View.GONE);
        }else if( getChild(groupPosition, childPosition).getMsg_type() == 2 ||
                getChild(groupPosition, childPosition).getMsg_type() == 52 ){
            ivMsgType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo_album_gray_24dp));
            ivMsgType.setVisibility(View.VISIBLE);
        }else if( getChild(groupPosition, childPosition).getMsg_type() == 3 ||
                getChild(groupPosition, childPosition).getMsg_type() == 53 ){
            ivMsgType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_file_gray_24dp));
            ivMsgType.setVisibility(View.VISIBLE);
        }else if( getChild(groupPosition, childPosition).getMsg_type() == 4 ||
                getChild(groupPosition, childPosition).getMsg_type() == 54 ){
            ivMsgType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_map_gray_24dp));
            ivMsgType.setVisibility(View.VISIBLE);
        }else if( getChild(groupPosition, childPosition).getMsg_type() == 5 ||
                getChild(groupPosition, childPosition).getMsg_type() == 55 ){
            ivMsgType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call_gray_24dp));
            ivMsgType.setVisibility(View.VISIBLE);
        }else if( getChild(groupPosition, childPosition).getMsg_type() == 6  ||
                getChild(groupPosition, childPosition).getMsg_type() == 56 ){
            ivMsgType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_circle_outline_gray_24dp));
            ivMsgType.setVisibility(View.VISIBLE);
        }else{
            ivMsgType.setVisibility(View.GONE);
        }

        // Room type 1 uses the single member name, or blank when it is null, and hides the member
        // count.
        if( getChild(groupPosition, childPosition).getRoom_type() == 1 ){
            if( getChild(groupPosition, childPosition).getMember_nm() != null ) {
                tvTitle.setText(getChild(groupPosition, childPosition).getMember_nm());
            }else{
                tvTitle.setText("");
            }
            tvMemberCnt.setVisibility(View.GONE);
        }else if( getChild(groupPosition, childPosition).getRoom_type() == 2 ||
                getChild(groupPosition, childPosition).getRoom_type() == 3 ||
                getChild(groupPosition, childPosition).getRoom_type() == 4) {
            // Types 2 to 4 use the title only for type 4 with a non-blank title, then the joined
            // member names, then blank; e.g. type 4 with title "  " falls through to member_nms.
            // All three types show the member count.
            if( getChild(groupPosition, childPosition).getRoom_type() == 4 &&
                    getChild(groupPosition, childPosition).getTitle() != null &&
                    !getChild(groupPosition, childPosition).getTitle().trim().equals("") ){
                tvTitle.setText(getChild(groupPosition, childPosition).getTitle());
            }else if( getChild(groupPosition, childPosition).getMember_nms() != null ) {
                tvTitle.setText(getChild(groupPosition, childPosition).getMember_nms());
            }else{
                tvTitle.setText("");
            }
            tvMemberCnt.setText(String.valueOf(getChild(groupPosition, childPosition).getMember_cnt()));
            tvMemberCnt.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind because a recycled view still carries the previous
        // row's listener; the captured positions identify this row.
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChattingActivity.class);
                // The ChattingRoom travels as the "item" extra, so it must be usable with putExtra
                // as a Serializable or Parcelable.
                intent.putExtra("item", getChild(groupPosition, childPosition));
                intent.putExtra("view_mode", view_mode);
                context.startActivity(intent);
            }
        });

        resultView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu has a single entry, so "which" is not checked in the handler below.
                String[] items = { context.getString(R.string.delete) };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getChild(groupPosition, childPosition).getTitle());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The room id is sent as a string, and the adapter is registered as
                        // listener so the result arrives at onDelChattingRoom.
                        DelChattingRoomTask task = new DelChattingRoomTask(context, String.valueOf(getChild(groupPosition, childPosition).getId()), ChattingRoomGroupByAdapter.this);
                        task.execute();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so releasing does not also deliver
                // the normal click.
                return true;
            }
        });
        return resultView;
    }

    @Override
    public Group getGroup(int groupPosition) {
        // Throws when groupPosition is outside the list, as ArrayList.get does.
        return items.get(groupPosition);
    }

    @Override
    public ChattingRoom getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChattingRoomList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChattingRoomList().get(childPosition).getId();
    }

    @Override
    public void onDelChattingRoom(RequestResult result, String room_ids) {
        if( result != null ){
            if( "0".equals(result.get_STATUS())){
                // room_ids is comma separated, e.g. "12,15" gives {"12","15"}; each part is
                // compared with the string form of every room id in every group.
                String[] room_id = room_ids.split(",");

                for( int k=0; room_id != null && k<room_id.length; k++ ){
                    for( int i=0; i<items.size(); i++ ){
                        for( int j=0; j<items.get(i).getChattingRoomList().size(); j++ ){
                            if( room_id[k].equals(String.valueOf(items.get(i).getChattingRoomList().get(j).getId())) ) {
                                items.get(i).getChattingRoomList().remove(j);
                                // Stepping j back re-checks index j, which now holds the next
                                // room; without it the room after a removed one would be skipped.
                                j--;
                            }
                        }
                    }
                }

                // The refresh comes after all removals, so header counts and child rows are
                // redrawn from the shortened lists.
                notifyDataSetChanged();
                ToastUtil.show(context, context.getString(R.string.del_chatting_room_success_msg));
            }else{
                ToastUtil.show(context, context.getString(R.string.del_chatting_room_fail_msg));
            }
        }
    }
}
