package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.MemberRankByManagementAdapter;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * Members of the company for the "group" passed in, by rank (the default), by group or all in one
 * list, each row with edit, delete and authority actions. Reloads whenever it comes back to front.
 */
public class MemberManagementActivity extends AppCompatActivity implements GetUserListTask.IGetUser,
        SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    private Group group;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText et_search;
    private TextView tv_member_count;
    private AnimatedExpandableListView list_expandable;
    private ArrayList<User> users = new ArrayList<>();
    private StaticValues.SortMode sortMode = StaticValues.SortMode.Rank_by;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_member_management);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.member_management);
        getSupportActionBar().setSubtitle(R.string.rank_by);

        group = (Group) getIntent().getSerializableExtra("group");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        findViewById(android.R.id.list).setVisibility(View.GONE);
        list_expandable = (AnimatedExpandableListView) findViewById(R.id.list_expandable);
        list_expandable.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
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
    public void onGetUser(ArrayList<User> list) {
        swipeRefreshLayout.setRefreshing(false);
        if (list != null) {
            users = list;
            show();
        }
    }

    /** Lists the loaded users that match the search text, arranged by the current mode. */
    private void show() {
        String keyword = et_search.getText().toString().trim();
        ArrayList<User> shown = new ArrayList<>();
        for (User u : users) {
            if (keyword.equals("") || StringMatcher.match(u.getNickname(), keyword) || StringMatcher.match(u.getUser_nm(), keyword)
                    || StringMatcher.match(u.getPhone(), keyword)) {
                shown.add(u);
            }
        }

        ArrayList<Rank> ranks = new ArrayList<>();
        if (sortMode == StaticValues.SortMode.Rank_by) {
            ranks = SortUtil.convertRankBy(this, shown);
        } else if (sortMode == StaticValues.SortMode.Group_by) {
            for (Group g : SortUtil.convertGroupBy(this, shown)) {
                Rank r = new Rank();
                r.setId(g.getId());
                r.setRank_nm(g.getGroup_nm());
                r.getUserList().addAll(g.getUserList());
                ranks.add(r);
            }
        } else {
            Rank all = new Rank();
            all.setRank_nm(getString(R.string.individual));
            all.getUserList().addAll(shown);
            ranks.add(all);
        }
        list_expandable.setAdapter(new MemberRankByManagementAdapter(this, ranks, group));
        for (int i = 0; i < ranks.size(); i++) {
            list_expandable.expandGroup(i);
        }
        tv_member_count.setText(getString(R.string.member_count, shown.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_member, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                Intent intent = new Intent(this, AddMemberActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
                break;
            case R.id.action_individual:
                sortMode = StaticValues.SortMode.Individual;
                getSupportActionBar().setSubtitle(R.string.individual);
                show();
                break;
            case R.id.action_group_by:
                sortMode = StaticValues.SortMode.Group_by;
                getSupportActionBar().setSubtitle(R.string.group_by);
                show();
                break;
            case R.id.action_rank_by:
                sortMode = StaticValues.SortMode.Rank_by;
                getSupportActionBar().setSubtitle(R.string.rank_by);
                show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        show();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
