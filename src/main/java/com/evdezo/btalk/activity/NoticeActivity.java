package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.NoticeAdapter;
import com.evdezo.btalk.adapter.NoticeManagementAdapter;
import com.evdezo.btalk.asyncTask.GetWritingListTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.AuthorityUtil;

import java.util.ArrayList;

/**
 * 공지사항: the notice writings (writing_type 2) of the "group" extra (every group when null).
 * Holders of the notice authority in the group manage them: add, modify and delete.
 */
public class NoticeActivity extends AppCompatActivity implements GetWritingListTask.IWritingReceivedListener {
    private Group group;
    private ListView list;
    private boolean isManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.notice);

        group = (Group) getIntent().getSerializableExtra("group");
        isManager = group != null && AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_NOTICE_MANAGEMENT.name(), "C");
        list = (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchWriting search = new SearchWriting();
        search.setDel_fl("N");
        search.setWriting_type(2);
        if (group != null) search.setGroup_id(group.getId());
        search.setRead_user_id(MainApplication.mUser.getId());
        new GetWritingListTask(this, search, this).execute();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> result) {
        if (result == null) return;
        if (isManager) list.setAdapter(new NoticeManagementAdapter(this, result, getString(R.string.notice)));
        else list.setAdapter(new NoticeAdapter(this, result, getString(R.string.notice)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isManager) menu.add(Menu.NONE, R.id.action_add, Menu.NONE, R.string.add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add:
                Writing notice = new Writing();
                notice.setGroup_id(group.getId());
                startActivity(new Intent(this, AddNoticeActivity.class).putExtra("item", notice));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
