package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectFriendAdapter;
import com.evdezo.btalk.asyncTask.AddBlockUserTask;
import com.evdezo.btalk.asyncTask.GetChattingRoomMemberTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Picks members of the "chattingRoom" to block there (users of its chatting location for room
 * type 5). The users of "checkList" are blocked already and stay checked.
 */
public class AddBlockUserActivity extends AppCompatActivity implements TextWatcher, GetUserListTask.IGetUser,
        GetChattingRoomMemberTask.IGetChattingRoomMemberListener, AddBlockUserTask.IAddBlockUser {
    private Context mContext;
    private ListView list;
    private EditText et_search;
    private TextView tv_count;
    private ChattingRoom chattingRoom;
    private ArrayList<User> checkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chattingRoom = (ChattingRoom) getIntent().getSerializableExtra("chattingRoom");
        checkList = (ArrayList<User>) getIntent().getSerializableExtra("checkList");

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        list = (ListView) findViewById(android.R.id.list);
        tv_count = (TextView) findViewById(R.id.tv_count);

        if (chattingRoom.getRoom_type() == 5) {
            User user = new User();
            user.setDel_fl("N");
            user.setChattinglocation_id(chattingRoom.getChattinglocation_id());
            user.setNo_id(MainApplication.mUser.getId());
            new GetUserListTask(mContext, user, "A.nickname ASC", this).execute();
        } else {
            ChattingRoom room = new ChattingRoom();
            room.setId(chattingRoom.getId());
            room.setDel_fl("N");
            room.setNo_user_id(MainApplication.mUser.getId());
            new GetChattingRoomMemberTask(mContext, room, this).execute();
        }
    }

    @Override
    public void onGetUser(ArrayList<User> userList) {
        if (userList == null) userList = new ArrayList<>();
        for (User u : userList) {
            for (int j = 0; checkList != null && j < checkList.size(); j++) {
                if (u.getId() == checkList.get(j).getId()) {
                    u.setChecked(true);
                    u.setCheck(true);
                }
            }
        }
        list.setAdapter(new SelectFriendAdapter(mContext, userList));
        tv_count.setText(getString(R.string.friend_count, userList.size()));
    }

    @Override
    public void onGetChattingRoomMember(ArrayList<User> array) {
        onGetUser(array);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_complete:
                String ids = "";
                if (list.getAdapter() != null) {
                    for (User u : ((SelectFriendAdapter) list.getAdapter()).getCheckItems()) {
                        if (u.isChecked()) continue;
                        ids += (ids.isEmpty() ? "" : ",") + u.getId();
                    }
                }
                if (ids.isEmpty()) ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                else new AddBlockUserTask(mContext, ids, chattingRoom.getId(), this).execute();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddBlockUser(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.add_fail_msg));
        }
    }

    /** Counts from the adapter: the title shows how many are checked. */
    public void checkList(int allCount, int filterCount) {
        getSupportActionBar().setSubtitle(allCount > 0 ? String.valueOf(allCount) : "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) ((SelectFriendAdapter) list.getAdapter()).setSearchText(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
