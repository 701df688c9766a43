package com.evdezo.btalk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.UserJoinManagementAdapter;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.AuthorityUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.IndexableListView;

import java.util.ArrayList;

/**
 * Join management: every member of the company with the join status badge, searched by nickname,
 * phone or id (Korean initials too). Reloads on pull and when a new applicant's push arrives. Its
 * menu leads to group management.
 */
public class UserJoinManagementActivity extends AppCompatActivity implements GetUserListTask.IGetUser,
        SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText et_search;
    private TextView tv_member_count;
    private IndexableListView list;
    private UserJoinManagementAdapter adapter;

    private BroadcastReceiver userJoinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_member_management);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.user_join_management);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        list = (IndexableListView) findViewById(android.R.id.list);
        list.setFastScrollEnabled(true);

        registerReceiver(userJoinReceiver, new IntentFilter(StaticValues.USER_JOIN_RECEIVE));
        refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userJoinReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        User hData = new User();
        hData.setDel_fl("N");
        swipeRefreshLayout.setRefreshing(true);
        new GetUserListTask(this, hData, "A.nickname ASC", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> users) {
        swipeRefreshLayout.setRefreshing(false);
        if (users == null) {
            return;
        }
        adapter = new UserJoinManagementAdapter(this, users);
        adapter.setSearchText(et_search.getText().toString());
        list.setAdapter(adapter);
        tv_member_count.setText(getString(R.string.member_count, adapter.getCount()));
    }

    /** Group management, hidden in the drawer, is reached from here by whom the admin menus show to. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_join_management, menu);
        menu.findItem(R.id.action_group_management).setVisible(AuthorityUtil.isVisibleAdminMenu());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_group_management) {
            startActivity(new Intent(this, GroupManagementActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.setSearchText(s.toString());
            tv_member_count.setText(getString(R.string.member_count, adapter.getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
