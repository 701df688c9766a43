package com.evdezo.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SearchFriendAdapter;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * Finds users to add as friends ("mode" "group" lists the members under the member title). The
 * adapter adds a friend and reports it here; the screen then ends with RESULT_OK.
 */
public class SearchFriendActivity extends AppCompatActivity implements TextWatcher, GetUserListTask.IGetUser {
    private Context mContext;
    private ListView list;
    private EditText et_search;
    private TextView tv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("group".equals(getIntent().getStringExtra("mode")) ? R.string.search_member_title : R.string.search_friend_title);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        list = (ListView) findViewById(android.R.id.list);
        tv_count = (TextView) findViewById(R.id.tv_count);

        User user = new User();
        user.setDel_fl("N");
        if (MainApplication.mUser != null) user.setNo_id(MainApplication.mUser.getId());
        new GetUserListTask(mContext, user, "A.nickname ASC", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> userList) {
        if (userList == null) userList = new ArrayList<>();
        SearchFriendAdapter adapter = new SearchFriendAdapter(mContext, userList);
        adapter.setSearchText(et_search.getText().toString());
        list.setAdapter(adapter);
        setCountText(adapter.getCount());
    }

    public void setAddedFriend(boolean addedFriend) {
        if (addedFriend) setResult(RESULT_OK);
    }

    public void setCountText(int count) {
        tv_count.setText(getString(R.string.friend_count, count));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            SearchFriendAdapter adapter = (SearchFriendAdapter) list.getAdapter();
            adapter.setSearchText(s.toString());
            setCountText(adapter.getCount());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
