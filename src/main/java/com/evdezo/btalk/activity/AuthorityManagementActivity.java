/*
 * Lists active users so their authority can be managed for the group passed in the intent, in one
 * of three layouts: a flat indexed list, or an expandable list grouped by group or by rank.
 * refresh clears the search and starts GetUserListTask, which reports back through onGetUser; the
 * current sortMode decides which adapter and list are shown when the results arrive. Whenever
 * users are returned, the flat list is given an AuthorityMemberManagementAdapter, even in the
 * grouped modes, because typing in the search box filters through that adapter and switches to the
 * flat list while a keyword is present.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.AuthorityMemberGroupByManagementAdapter;
import com.evdezo.btalk.adapter.AuthorityMemberManagementAdapter;
import com.evdezo.btalk.adapter.AuthorityMemberRankByManagementAdapter;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.AnimatedExpandableListView;
import com.evdezo.btalk.widget.IndexableListView;

import java.util.ArrayList;

public class AuthorityManagementActivity extends AppCompatActivity implements
        View.OnClickListener,
SwipeRefreshLayout.OnRefreshListener,
GetUserListTask.IGetUser,
TextWatcher,
View.OnTouchListener
{
    private Context mContext;

    private MenuItem action_add;
    private MenuItem action_delete;

    /**
     * Replaced in onCreate by the Group under the "group" extra, and handed to each adapter this
     * screen builds.
     */
    private Group group = new Group();

    private SwipeRefreshLayout swipeRefreshLayout;
    private View view_search;

    private EditText et_search;
    private TextView tv_member_count;

    private IndexableListView list;
    private AnimatedExpandableListView list_expandable;

    /**
     * Read by onGetUser and onTextChanged; the menu changes it before starting a refresh.
     */
    private StaticValues.SortMode sortMode = StaticValues.SortMode.Individual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_member_management);

        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        group = (Group)getIntent().getSerializableExtra("group");

        view_search = findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        tv_member_count = (TextView) findViewById(R.id.tv_member_count);

        // Touching the list hides the keyboard through onTouch.
        list = (IndexableListView) findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        list_expandable = (AnimatedExpandableListView) findViewById(R.id.list_expandable);
        // The subtitle names the current layout and starts at individual to match the initial
        // sortMode.
        getSupportActionBar().setSubtitle(R.string.individual);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh(){
        // Clearing the search text fires onTextChanged, which restores the current mode's list
        // once an adapter exists. hData acts as the query filter, asking only for users whose
        // del_fl is "N". The spinner is switched on through post, so the change goes through the
        // view's message queue; onGetUser switches it off.
        et_search.setText("");

        User hData = new User();
        hData.setDel_fl("N");

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // The activity itself is passed as the IGetUser callback that receives the result list.
        GetUserListTask getUserListTask = new GetUserListTask(mContext, hData, "", this);
        getUserListTask.execute();
    }

    @Override
    public void onGetUser(ArrayList<User> users) {
        // Adapters are replaced only when at least one user came back; with a null or empty result
        // the previous lists stay in place and the count shows 0.
        if(users != null && users.size() > 0) {
            if(sortMode == StaticValues.SortMode.Individual) {
                AuthorityMemberManagementAdapter adapter = new AuthorityMemberManagementAdapter(mContext, users, group);
                list.setAdapter(adapter);
                list.setFastScrollEnabled(true);

                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
            }else if(sortMode == StaticValues.SortMode.Group_by){
                // The grouped modes still set the flat adapter, because onTextChanged casts the
                // flat list's adapter to AuthorityMemberManagementAdapter to run the search.
                list.setAdapter(new AuthorityMemberManagementAdapter(mContext, users, group));
                ArrayList<Group> groups = SortUtil.convertGroupBy(mContext, users);
                AuthorityMemberGroupByManagementAdapter adapter = new AuthorityMemberGroupByManagementAdapter(mContext, groups, group);
                list_expandable.setAdapter(adapter);

                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);
            }else if(sortMode == StaticValues.SortMode.Rank_by){
                list.setAdapter(new AuthorityMemberManagementAdapter(mContext, users, group));
                ArrayList<Rank> ranks = SortUtil.convertRankBy(mContext, users);
                AuthorityMemberRankByManagementAdapter adapter = new AuthorityMemberRankByManagementAdapter(mContext, ranks, group);
                list_expandable.setAdapter(adapter);

                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);
            }

            // Shows the number of users received, e.g. 42 users fill the member_count string with
            // 42.
            tv_member_count.setText(getString(R.string.member_count, users.size()));
        }else{
            tv_member_count.setText(getString(R.string.member_count, 0));
        }

        if(swipeRefreshLayout != null){
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_member, menu);

        action_add = menu.findItem(R.id.action_add);
        action_delete = menu.findItem(R.id.action_delete);

        // The add and delete actions in this menu are hidden on this screen.
        action_add.setVisible(false);
        action_delete.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_individual:
                // sortMode is set before refresh so that onGetUser picks the matching adapter when
                // the results return.
                sortMode = StaticValues.SortMode.Individual;
                getSupportActionBar().setSubtitle(R.string.individual);
                et_search.setText("");
                refresh();
                break;
            case R.id.action_group_by:
                sortMode = StaticValues.SortMode.Group_by;
                getSupportActionBar().setSubtitle(R.string.group_by);
                et_search.setText("");
                refresh();
                break;
            case R.id.action_rank_by:
                sortMode = StaticValues.SortMode.Rank_by;
                getSupportActionBar().setSubtitle(R.string.rank_by);
                et_search.setText("");
                refresh();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard on any touch of the list; returning false leaves the event to the
        // list, so scrolling still works.
        KeyboardUtil.hide(mContext, et_search);
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Does nothing until a result has set an adapter. A non-empty keyword shows the flat list
        // with the search subtitle, and clearing it returns to the list and subtitle of sortMode.
        // The count shown afterwards is the adapter's count after filtering.
        if(list.getAdapter() != null) {
            String keyword = et_search.getText().toString();
            ((AuthorityMemberManagementAdapter) list.getAdapter()).setSearchText(keyword);

            if("".equals(keyword)){
                if(sortMode == StaticValues.SortMode.Individual) {
                    list.setVisibility(View.VISIBLE);
                    list_expandable.setVisibility(View.GONE);
                    getSupportActionBar().setSubtitle(R.string.individual);
                }else if(sortMode == StaticValues.SortMode.Group_by){
                    list.setVisibility(View.GONE);
                    list_expandable.setVisibility(View.VISIBLE);
                    getSupportActionBar().setSubtitle(R.string.group_by);
                }else if(sortMode == StaticValues.SortMode.Rank_by){
                    list.setVisibility(View.GONE);
                    list_expandable.setVisibility(View.VISIBLE);
                    getSupportActionBar().setSubtitle(R.string.rank_by);
                }
            }else{
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
                getSupportActionBar().setSubtitle(R.string.search);
            }

            tv_member_count.setText(getString(R.string.member_count, ((AuthorityMemberManagementAdapter) list.getAdapter()).getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {    }

}
