package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.GroupMultipleManagementAdapter;
import com.evdezo.btalk.asyncTask.DelGroupTask;
import com.evdezo.btalk.asyncTask.GetGroupListTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.widget.IndexableListView;

import java.util.ArrayList;

/**
 * Checks several groups and deletes them at once; DelGroupTask closes the screen with RESULT_OK.
 */
public class GroupMultipleManagementActivity extends AppCompatActivity implements GetGroupListTask.IGroupReceivedListener, TextWatcher {
    private EditText et_search;
    private TextView tv_member_count;
    private IndexableListView list;
    private GroupMultipleManagementAdapter adapter;
    private MenuItem action_delete;
    private boolean checkAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_member_management);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.delete);

        findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        list = (IndexableListView) findViewById(android.R.id.list);
        list.setFastScrollEnabled(true);

        new GetGroupListTask(this, "N", "", this).execute();
    }

    @Override
    public void OnReceived(ArrayList<Group> groupList) {
        if (groupList != null) {
            adapter = new GroupMultipleManagementAdapter(this, groupList);
            adapter.setSearchText(et_search.getText().toString());
            list.setAdapter(adapter);
            checkList(0);
        }
    }

    /** Called by the adapter on every toggle with the number of checked groups. */
    public void checkList(int checkCount) {
        tv_member_count.setText(getString(R.string.check_count, checkCount));
        if (action_delete != null) {
            action_delete.setEnabled(checkCount > 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_multiple, menu);
        action_delete = menu.findItem(R.id.action_delete);
        action_delete.setEnabled(adapter != null && adapter.getCheckItems().size() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_check_all:
                if (adapter != null) {
                    checkAll = !checkAll;
                    adapter.checkAll(checkAll);
                }
                break;
            case R.id.action_delete:
                StringBuilder ids = new StringBuilder();
                for (Group g : adapter.getCheckItems()) {
                    ids.append(ids.length() > 0 ? "," : "").append(g.getId());
                }
                if (ids.length() > 0) {
                    new DelGroupTask(this, ids.toString()).execute();
                }
                break;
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
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
