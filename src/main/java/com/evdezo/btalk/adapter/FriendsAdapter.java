/*
 * Shows the user's friends and pending friend requests as list rows, filtered by a search string
 * that matches nickname or phone. getCount and getItem map filtered positions onto the backing
 * list. getView draws each row from friend_st and the in flag, and wires its buttons either to
 * activities or to background tasks. Each task reports back through one of the listener callbacks,
 * which edits the shared items list in place, shows a toast and calls notifyDataSetChanged to
 * redraw. delText is written by whichever button starts a DelFriendsTask and is read by
 * onDelFriends to pick its message.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.asyncTask.DelFriendTask;
import com.evdezo.btalk.asyncTask.DelFriendsTask;
import com.evdezo.btalk.asyncTask.UpdateFriendStTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.CustomUser;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class FriendsAdapter extends ArrayAdapter<User> implements DelFriendTask.IDelFriendListener, UpdateFriendStTask.IUpdateFriendSt, DelFriendsTask.IDelFriends {
    /**
     * Filter text. An empty or all-blank value shows every row. It is changed only through
     * setSearchText, which also redraws.
     */
    private String searchText = "";
    /**
     * This is the same list object handed to super, so removals made in the callbacks change what
     * the base adapter holds; getItems exposes it directly.
     */
    private ArrayList<User> items  = new ArrayList<>();;
    private ImageLoader imageLoader;
    /**
     * Records which delete action was started last (cancel, delete or delete_friend). It is one
     * field for all rows, so onDelFriends reports on whichever of these was most recently tapped.
     */
    private String delText;
    public FriendsAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_friends, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        // The blank check trims, but the matching below uses the untrimmed text, so " a" matches
        // only nicknames or phones that contain that space.
        if(searchText.trim().equals("")){
            return items.size();
        } else{
            int count = 0;
            // Counts rows whose nickname or unformatted phone contains the text as a
            // case-sensitive substring. For example, text "010" over three rows, two of whose
            // phones contain 010, gives 2.
            for(int i = 0; i < items.size(); i++){
                CustomUser item = CustomUtil.getCustomUser(items.get(i));
                if(item.nickname.contains(searchText) || item.phone.contains(searchText)){ //이름이랑 번호 둘다로 검색하도록.
                    count++;
                }
            }
            return count;
        }

    }

    @Override
    public User getItem(int position) {
        if(searchText.trim().equals("")){
            return items.get(position);
        } else{
            // Walks the list, advancing cursor only on matches, and returns the match whose
            // ordinal equals position. For example, with matches at indices 1 and 4, position 0
            // gives index 1 and position 1 gives index 4.
            int cursor = 0;
            for(int i = 0; i < items.size(); i++){
                CustomUser item = CustomUtil.getCustomUser(items.get(i));
                if(item.nickname.contains(searchText) || item.phone.contains(searchText)) {
                    if (position == cursor) {
                        return items.get(i);
                    } else {
                        cursor++;
                    }
                }
            }
        }
        // Reached only when there are fewer than position+1 matches; it falls back to the base
        // adapter's unfiltered lookup.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates only when no recycled row is given. A recycled row keeps the visibility and
        // listeners from its last use, so the code below sets them again for this position.
        if(v == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_friends, parent, false);
        }
        final ImageView iv_profile = (ImageView) v.findViewById(R.id.iv_profile);
        final TextView tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
        final TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
        final TextView tv_send_request = (TextView) v.findViewById(R.id.tv_send_request);
        final View view_friends = v.findViewById(R.id.view_friends);
        final View view_nofriends = v.findViewById(R.id.view_no_friends);
        final View view_more = v.findViewById(R.id.view_more);
        final AppCompatButton btn_call_Button = (AppCompatButton) v.findViewById(R.id.btn_call);
        final AppCompatButton btn_chatting_Button = (AppCompatButton) v.findViewById(R.id.btn_chatting);
        final AppCompatButton btn_accept_Button = (AppCompatButton) v.findViewById(R.id.btn_accept);
        final AppCompatButton btn_cancle_Button = (AppCompatButton) v.findViewById(R.id.btn_cancel);
        final AppCompatButton btn_del_Button = (AppCompatButton) v.findViewById(R.id.btn_delete);
        final CustomUser item = CustomUtil.getCustomUser(getItem(position)); //보여주기위해서 한번 변형시켜줌.


        // With no stored image path, the default picture is set directly. Otherwise the path is
        // appended to the base_url string resource and handed to ImageLoader.
        if(item.profile_img == null){
            iv_profile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        } else {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + item.profile_img), iv_profile);
        }

        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, item.nickname));
        // The text passed to highlighting is the formatted number, while the filter in getCount
        // matches item.phone unformatted.
        tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(item.phone)));
        // friend_st "R" marks an accepted friend and shows the friend panel with call and chat;
        // onUpdateFriendSt sets this value on accept. Any other value is drawn as a pending
        // request.
        if("R".equals(item.friend_st)){
            view_friends.setVisibility(View.VISIBLE);
            view_nofriends.setVisibility(View.GONE);
            btn_call_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL dials immediately, which Android permits only when the
                    // CALL_PHONE permission has been granted.
                    Intent Dial = new Intent( "android.intent.action.CALL", Uri.parse("tel:" + item.phone));
                    getContext().startActivity(Dial);

                }
            });
            btn_chatting_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a one-person friend list for the chat screen, with friend_id set to
                    // the same value as id.
                    User friend = new User();
                    friend.setId(item.id);
                    friend.setPhone(item.phone);
                    friend.setNickname(item.nickname);
                    friend.setFriend_id(item.id);
                    ArrayList<User> friends = new ArrayList<>();
                    friends.add(friend);

                    Intent intent = new Intent(getContext(), ChattingActivity.class);

                    // The room comes from MainApplication, keyed by the friend's id and 0L.
                    intent.putExtra("item", MainApplication.getChattingRoom(friend.getId(), 0L));
                    intent.putExtra("friendList", friends);
                    intent.putExtra("room_type", 1);
                    intent.putExtra("friend_room_fl", "Y");

                    getContext().startActivity(intent); //채팅창으로 간다.
                }
            });
        } else{
            view_friends.setVisibility(View.GONE);
            view_nofriends.setVisibility(View.VISIBLE);
            // in decides which side of the request this user is on. Received rows get accept and
            // delete, and sent rows get cancel plus the sent-request label.
            if(item.in){ //받은 요청이라는 거지.

                btn_accept_Button.setVisibility(View.VISIBLE);
                btn_del_Button.setVisibility(View.VISIBLE);
                btn_cancle_Button.setVisibility(View.GONE);
                tv_send_request.setVisibility(View.GONE);

                btn_accept_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up by position at click time, so with a search active
                        // it resolves through the filtered getItem. The outcome arrives in
                        // onUpdateFriendSt.
                        UpdateFriendStTask updateFriendSt = new UpdateFriendStTask(getContext(), getItem(position).getId(), "R", FriendsAdapter.this);
                        updateFriendSt.execute();
                    }
                });

                btn_del_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the task starts so that onDelFriends can choose the matching
                        // toast.
                        delText = "delete";
                        DelFriendsTask delFriends = new DelFriendsTask(getContext(), getItem(position).getId(), FriendsAdapter.this);
                        delFriends.execute();
                    }
                });
            } else { //보낸 요청인 경우.
                btn_accept_Button.setVisibility(View.GONE);
                btn_del_Button.setVisibility(View.GONE);
                btn_cancle_Button.setVisibility(View.VISIBLE);
                tv_send_request.setVisibility(View.VISIBLE);

                btn_cancle_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling a sent request uses the same DelFriendsTask as deleting; only
                        // delText differs.
                        delText = "cancel";
                        DelFriendsTask delFriends = new DelFriendsTask(getContext(), getItem(position).getId(), FriendsAdapter.this);
                        delFriends.execute();
                    }
                });

            }
        }

        // A tap elsewhere on the row opens the profile, passing a User that carries only the id.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                User user = new User();
                user.setId(item.id);
                intent.putExtra("item", user);
                getContext().startActivity(intent);
            }
        });

        // The overflow menu has a single entry. Choosing it opens a confirm dialog whose positive
        // button starts the removal with delText set to delete_friend.
        view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local array shadows the items field, but only inside this listener.
                final String[] items = new String[]{"삭제"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder del_dialog = new AlertDialog.Builder(getContext());
                        del_dialog.setMessage("친구를 삭제 하시겠습니까?");
                        del_dialog.setNegativeButton("취소", null);
                        del_dialog.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delText = "delete_friend";
                                DelFriendsTask delFriends = new DelFriendsTask(getContext(), getItem(position).getId(),FriendsAdapter.this);
                                delFriends.execute();
                            }
                        });
                        del_dialog.show();
                    }
                });

                dialog.show();
            }
        });

        return v;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * notifyDataSetChanged makes the list re-query getCount and getItem under the new filter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        this.notifyDataSetChanged();
    }


    @Override
    public void onDelFriend(RequestResult result, long id) {
        if(result != null){
            if("0".equals(result.get_STATUS())) {
                for(int i = 0; i < items.size(); i++){
                    if(items.get(i).getFriend_id() == id){
                        items.remove(i);
                        break;
                    }
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_success_msg));
            } else{
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_fail_msg));
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy. Edits made through it are not shown until
     * notifyDataSetChanged is called.
     */
    public ArrayList<User> getItems() {
        return items;
    }

    @Override
    public void onUpdateFriendSt(RequestResult result, long id) {
        if(result != null){
            if("0".equals(result.get_STATUS())) {
                for(int i = 0; i < items.size(); i++){
                    if(items.get(i).getId() == id){
                        items.get(i).setFriend_st("R");
                        break;
                    }
                }
                ToastUtil.show(getContext(), "친구 요청을 수락 하였습니다.");
            } else{
                ToastUtil.show(getContext(), "친구 요청 수락에 실패 하였습니다.");
            }
        } else{
            ToastUtil.show(getContext(), "친구 요청 수락에 실패 하였습니다.");
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onDelFriends(RequestResult result, long id) {
        if(result != null) {
            if ("0".equals(result.get_STATUS())) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == id) {
                        items.remove(i);
                        break;
                    }
                }
                if("cancel".equals(delText)){
                    ToastUtil.show(getContext(), "친구 요청을 취소 하였습니다.");
                } else if("delete".equals(delText)){
                    ToastUtil.show(getContext(), "친구 요청을 삭제 하였습니다.");
                } else if("delete_friend".equals(delText)){
                    ToastUtil.show(getContext(), "친구를 삭제 하였습니다.");
                }
            } else {
                if("cancel".equals(delText)){
                    ToastUtil.show(getContext(), "친구 요청 취소에 실패 하였습니다.");
                } else if("delete".equals(delText)){
                    ToastUtil.show(getContext(), "친구 요청 삭제에 실패 하였습니다.");
                } else if("delete_friend".equals(delText)){
                    ToastUtil.show(getContext(), "친구 삭제에 실패 하였습니다.");
                }
            }
        } else {
            if("cancel".equals(delText)){
                ToastUtil.show(getContext(), "친구 요청 취소에 실패 하였습니다.");
            } else if("delete".equals(delText)){
                ToastUtil.show(getContext(), "친구 요청 삭제에 실패 하였습니다.");
            } else if("delete_friend".equals(delText)){
                ToastUtil.show(getContext(), "친구 삭제에 실패 하였습니다.");
            }
        }
        this.notifyDataSetChanged();
    }
}
