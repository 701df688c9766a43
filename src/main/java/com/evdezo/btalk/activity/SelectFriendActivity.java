package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectFriendAdapter;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.dialog.GetConsultChattingRoomTitleDialog;
import com.evdezo.btalk.dialog.SelectedFriendDialog;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Screen for picking users. "requestCode" (46 allows one), "checkList" (earlier picks; those
 * flagged isChecked stay locked) and "group" (the board, shown as subtitle) come from the caller.
 * The complete action returns the selection as "checkList" with RESULT_OK. Several picks for a new
 * chat (requestCode 11, a one-to-one room's menu) first ask for a consult room's title.
 */
public class SelectFriendActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, GetUserListTask.IGetUser,
        GetConsultChattingRoomTitleDialog.IGetConsultChattingRoomTitleListener {
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;
    private EditText et_search;
    private AppCompatCheckBox cb_check_all;
    private TextView tv_seleted_count;
    private TextView tv_count;
    private int requestCode = 0;
    private ArrayList<User> checkList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", 0);
        checkList = (ArrayList<User>) intent.getSerializableExtra("checkList");
        Group group = (Group) intent.getSerializableExtra("group");
        if (group != null) getSupportActionBar().setSubtitle(group.getGroup_nm());

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
        findViewById(R.id.view_checkbox).setOnClickListener(this);
        cb_check_all = (AppCompatCheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);
        ((AppCompatButton) findViewById(R.id.btn_seleted)).setOnClickListener(this);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_seleted_count = (TextView) findViewById(R.id.tv_seleted_count);

        refresh();
    }

    public void refresh() {
        User user = new User();
        user.setDel_fl("N");
        if (MainApplication.mUser != null) user.setNo_id(MainApplication.mUser.getId());
        new GetUserListTask(mContext, user, "A.nickname ASC", this).execute();
        swipeRefreshLayout.setRefreshing(true);
    }

    /** Users of checkList are checked; those the caller flagged isChecked cannot be unchecked. */
    @Override
    public void onGetUser(ArrayList<User> userList) {
        swipeRefreshLayout.setRefreshing(false);
        if (userList == null) userList = new ArrayList<>();
        for (User u : userList) {
            for (int j = 0; checkList != null && j < checkList.size(); j++) {
                if (u.getId() == checkList.get(j).getId()) {
                    if (checkList.get(j).isChecked()) u.setChecked(true);
                    u.setCheck(true);
                }
            }
        }
        SelectFriendAdapter adapter = new SelectFriendAdapter(mContext, userList, requestCode);
        list.setAdapter(adapter);
        tv_count.setText(getString(R.string.friend_count, userList.size()));
        adapter.checkCount();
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
                if (requestCode == StaticValues.GO_SELECT_CHATTING_MEMBER && getCheckList().size() > 1) {
                    new GetConsultChattingRoomTitleDialog(mContext, this).show(getSupportFragmentManager(), "consult_title");
                } else {
                    onGetConsultChattingRoomTitle(-3, null);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** -1: a consult room (room_type 4) with this title; -3: a room named by its members; -2: back to picking. */
    @Override
    public void onGetConsultChattingRoomTitle(int which, String title) {
        if (which == -2) return;
        Intent intent = new Intent();
        intent.putExtra("checkList", getCheckList());
        if (which == -1) {
            intent.putExtra("room_type", 4);
            intent.putExtra("room_title", title);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_seleted:
                ArrayList<User> list = getCheckList();
                if (list.size() > 0) {
                    SelectedFriendDialog dialog = new SelectedFriendDialog(mContext, list, getString(R.string.selected_friend));
                    dialog.show(getSupportFragmentManager(), "selected_friend");
                } else {
                    ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                }
                break;
            case R.id.view_checkbox:
                cb_check_all.performClick();
                break;
            case R.id.cb_check_all:
                if (this.list.getAdapter() != null) ((SelectFriendAdapter) this.list.getAdapter()).checkAll(cb_check_all.isChecked());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            SelectFriendAdapter adapter = (SelectFriendAdapter) list.getAdapter();
            adapter.setSearchText(et_search.getText().toString());
            getSupportActionBar().setSubtitle(s.length() == 0 ? "" : getString(R.string.search));
            tv_count.setText(getString(R.string.friend_count, adapter.getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /** Counts from the adapter: all checked users, and those the search shows. */
    public void checkList(int allCount, int filterCount) {
        tv_seleted_count.setText(String.valueOf(allCount));
        tv_seleted_count.setVisibility(allCount > 0 ? View.VISIBLE : View.GONE);
        cb_check_all.setChecked(list.getCount() > 0 && list.getCount() == filterCount);
    }

    /** The selected-users dialog removed one. */
    public void deleteSeletedMember(User user) {
        ((SelectFriendAdapter) list.getAdapter()).check(user, false);
    }

    private ArrayList<User> getCheckList() {
        ArrayList<User> result = new ArrayList<>();
        if (list.getAdapter() != null) result = ((SelectFriendAdapter) list.getAdapter()).getCheckItems();
        return result;
    }
}
