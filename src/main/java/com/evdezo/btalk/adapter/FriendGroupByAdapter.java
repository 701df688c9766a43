/*
 * Feeds an animated expandable list whose groups are friend groups and whose children are friends.
 * The constructor rewrites friend rows so each child describes the other person, and every getter,
 * click handler and deletion later reads those rewritten rows. A child row opens the profile on
 * tap, offers call and chat buttons, and offers deletion on long press through DelFriendTask. The
 * task's result returns to onDelFriend, which strips that friend from every group and redraws.
 * MainApplication.mUser must be set before construction, or rows stay as received.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.asyncTask.DelFriendTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class FriendGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelFriendTask.IDelFriendListener{

    private Context context;
    private ArrayList<Group> items = new ArrayList<Group>();
    private ImageLoader imageLoader;

    public FriendGroupByAdapter(Context context, ArrayList<Group> items) {

        this.context = context;
        this.items = items;
        // A friend row stands for its other side (name, phone, picture and id), in a copy: the
        // flat list keeps the row.
        for (Group group : items) {
            // The mUser null check sits in the loop condition, so with no signed-in user each
            // group's loop ends at once.
            for (int i = 0; MainApplication.mUser != null && i < group.getUserList().size(); i++) {
                User row = group.getUserList().get(i);
                // Rows without a friend status are left untouched.
                if (row.getFriend_st() == null) continue;
                try {
                    row = row.clone();
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, the row keeps its original, unrewritten object.
                    continue;
                }
                // Example: signed-in id 7, row user_id 7 and friend_id 12 gives asked true and
                // other 12, and the friend_* name, phone and picture are copied in. With user_id
                // 12 and friend_id 7, asked is false and the existing fields already describe user
                // 12.
                boolean asked = row.getUser_id() == MainApplication.mUser.getId();
                long other = asked ? row.getFriend_id() : row.getUser_id();
                if (asked) {
                    row.setNickname(row.getFriend_nickname());
                    row.setPhone(row.getFriend_phone());
                    row.setProfile_img(row.getFriend_profile_img());
                }
                // Setting both id and friend_id to the other person lets getChildId, chat and
                // delete all rely on friend_id.
                row.setId(other);
                row.setFriend_id(other);
                group.getUserList().set(i, row);
            }
        }

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return this.items.size();
    }

    @Override
    public Group getGroup(int i) {
        return this.items.get(i);
    }

    @Override
    public long getGroupId(int i) {
        // Ids come straight from Group.getId, and hasStableIds returns false.
        return this.items.get(i).getId();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group, parent, false);
        }

        // 그룹 indicator
        ImageView iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // Expanded groups show the expand_more icon, and collapsed groups show expand_less.
        if(isExpanded){
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        }else{
            iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        View view_index = convertView.findViewById(R.id.view_index);
        // The index strip is hidden for every group. tv_index is visible only on the first group,
        // and INVISIBLE rather than GONE elsewhere, so its space is kept.
        view_index.setVisibility(View.GONE);

        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        if(groupPosition == 0){
            tv_index.setVisibility(View.VISIBLE);
        }else{
            tv_index.setVisibility(View.INVISIBLE);
        }

        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText(getGroup(groupPosition).getGroup_nm());
        // The count is the size of the group's whole user list.
        tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition).getId();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are not selectable, so taps are handled only by the listeners set on each child
        // view.
        return false;
    }

    //View를 만들어주는 메소드
    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_location_user, parent, false);
        }

        ImageView iv_profile = (ImageView) convertView.findViewById(R.id.iv_profile); // 프로필
        // A null profile path shows no_profile directly. Otherwise the picture is loaded from the
        // base_url address.
        if(getChild(groupPosition, childPosition).getProfile_img() == null){
            iv_profile.setImageDrawable(context.getResources().getDrawable(R.drawable.no_profile));
        }else{
            imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + getChild(groupPosition, childPosition).getProfile_img()), iv_profile);
        }

        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm); // 친구이름
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone); // 휴대폰번호
        final AppCompatButton btn_call = (AppCompatButton) convertView.findViewById(R.id.btn_call);
        final AppCompatButton btn_chatting = (AppCompatButton) convertView.findViewById(R.id.btn_chatting);

        tv_user_nm.setText(getChild(groupPosition, childPosition).getNickname());
        // The phone number is formatted for display only, and the call intent below uses the raw
        // number.
        tv_phone.setText(PhoneNumberUtils.formatNumber(getChild(groupPosition, childPosition).getPhone()));

        btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call without the dialer step, which needs the CALL_PHONE
                // permission at runtime.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getChild(groupPosition, childPosition).getPhone()));
                context.startActivity(intent);

            }
        });

        btn_chatting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat room is looked up by the friend's id and the signed-in user's chatting
                // location, and this one friend is sent as the friendList extra.
                ArrayList<User> list = new ArrayList<>();
                list.add(getChild(groupPosition, childPosition));

                Intent intent = new Intent(context, ChattingActivity.class);
                //user_id, location_id
                intent.putExtra("item", MainApplication.getChattingRoom(getChild(groupPosition, childPosition).getFriend_id(), MainApplication.mUser.getChattinglocation_id()));
                intent.putExtra("friendList", list);
                context.startActivity(intent);

            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileDetailsActivity.class);
                intent.putExtra("item", getChild(groupPosition, childPosition));
                context.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder;
                // This one-entry array shadows the items field. Because delete is the only choice,
                // any pick starts deletion.
                final CharSequence[] items = {context.getString(R.string.delete)};

                builder = new AlertDialog.Builder(context);
                builder.setTitle(getChild(groupPosition, childPosition).getNickname());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request pairs the signed-in user's id with the rewritten friend_id,
                        // and this adapter receives the result.
                        new DelFriendTask(context, MainApplication.mUser.getId(), getChild(groupPosition, childPosition).getFriend_id(), FriendGroupByAdapter.this).execute();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();


                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });

        return convertView;
    }



    @Override
    public void onDelFriend(RequestResult result, long friend_id) {
        // A null result shows no toast, but the list is still redrawn below.
        if(result != null){
            if("0".equals(result.get_STATUS())){

                for(int i = 0; i < items.size(); i++){
                    for(int j = 0; j < items.get(i).getUserList().size(); j++){

                        // Every row for that friend is removed, across all groups. j-- revisits
                        // the slot that the next row shifted into. Example: [A, B(12), C(12), D]
                        // with friend 12 removes B, steps back, and then removes C.
                        if(items.get(i).getUserList().get(j).getFriend_id() == friend_id){
                            //친구 삭제 처리
                            items.get(i).getUserList().remove(j);
                            j--;
                        }
                    }
                }

                ToastUtil.show(context, context.getString(R.string.del_friend_success_msg));

            }else{
                ToastUtil.show(context, context.getString(R.string.del_friend_fail_msg));
            }
        }

        notifyDataSetChanged();
    }
}
