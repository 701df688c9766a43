/*
 * Drawer panel for a chat room that lists the room's members and offers leave, close, add member
 * and block user actions. Which members are loaded, and how, depends on the room type (1 to 5).
 * The server tasks report back through the listener callbacks, and each callback fills the list
 * adapter or finishes the activity. Views are bound in onCreateView and the arguments are read in
 * onViewCreated. refresh() needs both steps done and a non-null room. The host is cast to
 * ChattingActivity in several places.
 */
package com.evdezo.btalk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.BlockUserActivity;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.SelectFriendActivity;
import com.evdezo.btalk.adapter.ChattingMemberAdapter;
import com.evdezo.btalk.asyncTask.AddChattingMemberTask;
import com.evdezo.btalk.asyncTask.DelChattingMemberTask;
import com.evdezo.btalk.asyncTask.DelChattingRoomTask;
import com.evdezo.btalk.asyncTask.GetChattingRoomMemberTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class ChattingMenuFragment extends MainFragment implements View.OnClickListener, GetUserListTask.IGetUser, GetChattingRoomMemberTask.IGetChattingRoomMemberListener, DelChattingRoomTask.IDelChattingRoomListener, DelChattingMemberTask.IDelChattingMemberListener, AddChattingMemberTask.IAddChattingMemberListener {
    /**
     * The room can be null, which means the chat has not been created yet. In that case members
     * are kept only in the local adapter.
     */
    private ChattingRoom item = new ChattingRoom();
    private Button btn_out;
    private Button btn_close;
    private View view_search;
    private ListView list;
    private ArrayList<User> friendList = new ArrayList<>();
    private String friend_room_fl;
    private String store_room_fl;
    private View view_add_chatting_friend;
    private View view_block_user;

    public ChattingMenuFragment(){}

    public static ChattingMenuFragment newInstance(ChattingRoom item, ArrayList<User> friendList, String friend_room_fl, String store_room_fl) {
        ChattingMenuFragment fragmentFirst = new ChattingMenuFragment();

        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putSerializable("friendList", friendList);
        args.putString("friend_room_fl", friend_room_fl);
        args.putString("store_room_fl", store_room_fl);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting_menu, container, false);

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        list = (ListView)view.findViewById(android.R.id.list);

        view_add_chatting_friend = view.findViewById(R.id.view_add_chatting_friend);
        view_add_chatting_friend.setOnClickListener(this);

        view_block_user = view.findViewById(R.id.view_block_user);
        view_block_user.setOnClickListener(this);

        btn_out = (Button)view.findViewById(R.id.btn_out);
        btn_out.setOnClickListener(this);

        btn_close = (Button)view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read only here, after the views exist, because refresh() and onGetUser()
        // below touch the views.
        item = (ChattingRoom) getArguments().getSerializable("item");
        friendList = (ArrayList<User>) getArguments().getSerializable("friendList");
        friend_room_fl = getArguments().getString("friend_room_fl");
        store_room_fl = getArguments().getString("store_room_fl");

        // A "Y" in either flag hides the add member row, whatever the room type.
        if ("Y".equals(friend_room_fl) || "Y".equals(store_room_fl)) {
            view_add_chatting_friend.setVisibility(View.GONE);
        }

        // With no room there is nothing to block, so the block row is hidden and no fetch starts.
        if (item != null) {
            refresh();
        } else {
            view_block_user.setVisibility(View.GONE);
        }

        // The passed friend list fills the adapter right away. An async load started by refresh()
        // above can later replace it.
        if (friendList != null && friendList.size() > 0) {
            onGetUser(friendList);
        }
    }

    @Override
    public void refresh() {
        // Room type 1 loads one user, the room's member_id, with del_fl "N". Types 2 to 4 load the
        // room's member list. Type 5 loads every user with del_fl "N" and user_st "R" at the
        // room's chat location. Any other type starts no load.
        if (item.getRoom_type() == 1) {

            view_block_user.setVisibility(View.GONE);

            User firend = new User();
            firend.setDel_fl("N");
            firend.setId(item.getMember_id());

            new GetUserListTask(getContext(), firend, "", this).execute();

        }else if (item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 4) {

            view_block_user.setVisibility(View.VISIBLE);

            new GetChattingRoomMemberTask(getContext(), item, this).execute();
        } else if (item.getRoom_type() == 5) {

            view_add_chatting_friend.setVisibility(View.GONE);
            view_block_user.setVisibility(View.VISIBLE);

            User user = new User();
            user.setDel_fl("N");
            user.setUser_st("R");
            if (MainApplication.mUser != null) {
                // The location id comes from the room, not from mUser. mUser only decides whether
                // the filter is set.
                user.setChattinglocation_id(item.getChattinglocation_id());
            }

            new GetUserListTask(getContext(), user, "", this).execute();
        }
    }

    @Override
    public void onGetUser(ArrayList<User> items) {
        // friendList is the same list object as items, so the signed-in user added below also ends
        // up in friendList.
        friendList = items;

        // For type 1 a clone of the signed-in user goes at index 0, so the two-person list reads
        // you first, then the other member. A clone failure is only logged, and the list is shown
        // without you.
        if (item != null && item.getRoom_type() == 1) {
            try {
                if (MainApplication.mUser != null)
                    items.add(0, MainApplication.mUser.clone());

            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }

        }

        ChattingMemberAdapter adapter = new ChattingMemberAdapter(getContext(), items, item);
        list.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_out:

                // With no room, leaving just closes the screen. Type 1 deletes the whole room and
                // types 2 to 4 remove only this member. Type 5 and other types start no task.
                if (item == null) {
                    getActivity().finish();
                } else {
                    if (item.getRoom_type() == 1) {

                        new DelChattingRoomTask(getContext(), String.valueOf(item.getId()), this).execute();

                    } else if (item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 4) {

                        new DelChattingMemberTask(getContext(), String.valueOf(item.getId()), this).execute();
                    }
                }

                break;
            case R.id.btn_close:

                if (getActivity() != null) {
                    ((ChattingActivity)getActivity()).closeDrawer();
                }

                break;
            case R.id.view_add_chatting_friend:

                Intent intent = new Intent(getActivity(), SelectFriendActivity.class);
                // setChecked(true) changes the adapter's own User objects, not copies. The current
                // members then come back pre-ticked in SelectFriendActivity.
                ArrayList<User> currentList = list.getAdapter() != null ? ((ChattingMemberAdapter)list.getAdapter()).getItems() : new ArrayList<User>();
                for(int i = 0; i < currentList.size(); i++) {
                    currentList.get(i).setChecked(true);
                }
                intent.putExtra("checkList", currentList);
                // The "requestCode" extra is sent only for type 1 rooms. The request code passed
                // to startActivityForResult is the same for every room type.
                if (item != null && item.getRoom_type() == 1) intent.putExtra("requestCode", StaticValues.GO_SELECT_CHATTING_MEMBER);
                startActivityForResult(intent, StaticValues.GO_SELECT_CHATTING_MEMBER);

                break;
            case R.id.view_block_user:

                Intent blockIntent = new Intent(getContext(), BlockUserActivity.class);
                blockIntent.putExtra("chattingRoom", item);
                startActivityForResult(blockIntent, StaticValues.GO_BLOCK_USER);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Selection results count only with RESULT_OK and at least one checked user. A null or
        // empty checkList does nothing.
        if (requestCode == StaticValues.GO_SELECT_CHATTING_MEMBER && resultCode == Activity.RESULT_OK) {

            ArrayList<User> chackList = (ArrayList<User>)data.getSerializableExtra("checkList");
            if (chackList != null && chackList.size() > 0) {

                if (item == null) {

                    addChattingMember(chackList);

                } else if (item.getRoom_type() == 1) {

                    // For a type 1 room the current chat is closed and a new ChattingActivity
                    // starts. With exactly one selected user, it reuses the room that
                    // MainApplication finds for that friend at the user's location. room_type
                    // falls back to 1 when the result has none.
                    getActivity().finish();

                    int roomType = data.getIntExtra("room_type", 1);

                    // This repeats the outer check, which has already passed at this point.
                    if (chackList != null && chackList.size() > 0) {

                        Intent intent = new Intent(getContext(), ChattingActivity.class);
                        if (chackList.size() == 1) {
                            ChattingRoom item = MainApplication.getChattingRoom(chackList.get(0).getFriend_id(), MainApplication.mUser.getChattinglocation_id());
                            intent.putExtra("item", item);
                        }
                        intent.putExtra("friendList", chackList);
                        intent.putExtra("room_type", roomType);
                        intent.putExtra("room_title", data.getStringExtra("room_title"));

                        startActivity(intent);
                    }
                } else if (item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 4) {

                    // For types 2 to 4 the server adds the members. onAddChattingMember then asks
                    // the activity to reload the room.
                    new AddChattingMemberTask(getContext(), item.getId(), chackList, this).execute();
                }
            }

        } else if (requestCode == StaticValues.GO_BLOCK_USER) {
            // The block screen's result code is not checked. The activity's data is cleared and
            // the members are reloaded after any return.
            if (getActivity() != null && getActivity() instanceof ChattingActivity) {
                ((ChattingActivity)getActivity()).clearRefresh();
            }
            refresh();
        }
    }

    /**
     * Merges the selected users into the list when no room exists yet. Without an adapter the
     * selection becomes the list as given. Otherwise only users whose friend id is not already
     * listed are added. For example, listed ids 3 and 5 with selected 5 and 7 add only 7. Ids are
     * compared with ==. The final list is then handed to ChattingActivity, so the host must be
     * that class.
     */
    public void addChattingMember(ArrayList<User> chackList) {

        if (list.getAdapter() == null) {

            ChattingMemberAdapter adapter = new ChattingMemberAdapter(getContext(), chackList, item);
            list.setAdapter(adapter);

        } else {

            ArrayList<User> currentList = ((ChattingMemberAdapter)list.getAdapter()).getItems();

            for(int i = 0; i < chackList.size(); i++) {

                boolean find = false;

                for(int j = 0; j < currentList.size(); j++) {

                    if (currentList.get(j).getFriend_id() == chackList.get(i).getFriend_id()) {
                        find = true;
                        break;
                    }

                }

                if (!find) {
                    ((ChattingMemberAdapter) list.getAdapter()).add(chackList.get(i));
                }

            }

        }

        ((ChattingActivity)getActivity()).setFriendList(((ChattingMemberAdapter) list.getAdapter()).getItems());
    }

    @Override
    public void onGetChattingRoomMember(ArrayList<User> items) {
        friendList = items;

        // friendList is updated before this check, so it holds the members even when no one is
        // signed in and the list is not rebuilt.
        if (MainApplication.mUser == null) return;

        ChattingMemberAdapter adapter = new ChattingMemberAdapter(getContext(), items, item);
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onDelChattingRoom(RequestResult result, String id) {
        if (result != null) {
            // A status of exactly "0" counts as success and closes the chat screen. Any other
            // status only shows a failure toast. A null result does nothing.
            if ("0".equals(result.get_STATUS())) {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_success_msg));
                getActivity().finish();
            } else {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_fail_msg));
            }
        }
    }
    @Override
    public void onDelChattingMember(RequestResult result, String id) {
        if (result != null) {
            // This works the same way as onDelChattingRoom. It leaves the room by removing only
            // this user's membership.
            if ("0".equals(result.get_STATUS())) {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_success_msg));
                getActivity().finish();
            } else {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_fail_msg));
            }
        }
    }

    @Override
    public void onAddChattingMember(RequestResult result, ArrayList<User> items) {
        if (result != null) {
            // On success the activity reloads the room itself. This fragment's list is not updated
            // here.
            if ("0".equals(result.get_STATUS())) {
                ToastUtil.show(getContext(), getString(R.string.add_chatting_member_success_msg));
                ((ChattingActivity)getActivity()).refreshChattingRoom();
            } else {
                ToastUtil.show(getContext(), getString(R.string.add_chatting_member_fail_msg));
            }
        }
    }

    /**
     * A null room is ignored, so a known room is never cleared. A non-null room replaces the
     * current one and reloads its members at once.
     */
    public void setItem(ChattingRoom item) {
        if (item != null) {
            this.item = item;

            refresh();
        }
    }
}
