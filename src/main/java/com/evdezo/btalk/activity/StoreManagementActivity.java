package com.evdezo.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.UserMapAdapter;
import com.evdezo.btalk.asyncTask.GetUserMapTask;
import com.evdezo.btalk.dialog.AddUserMapDialog;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * 매장관리: the store accounts linked to mine (the head account first). A row unlinks or switches
 * to that account (the adapter ends this screen with RESULT_OK and logs in again).
 */
public class StoreManagementActivity extends AppCompatActivity implements GetUserMapTask.IGetUserMap, AddUserMapDialog.IAddUserMapDialog {
    private Context mContext;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_multiple);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.store_management);
        list = (ListView) findViewById(android.R.id.list);

        refresh();
    }

    public void refresh() {
        User user = new User();
        user.setDel_fl("N");
        long parent = MainApplication.mUser.getParent_user_id();
        user.setParent_user_id(parent > 0 ? parent : MainApplication.mUser.getId());
        new GetUserMapTask(mContext, user, "", this).execute();
    }

    @Override
    public void onGetUserMap(ArrayList<User> result) {
        list.setAdapter(new UserMapAdapter(mContext, result == null ? new ArrayList<User>() : result));
    }

    @Override
    public void onAddUserMap() {
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_block_user, menu);
        menu.findItem(R.id.action_add).setTitle(R.string.add_store_account);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                AddUserMapDialog dialog = AddUserMapDialog.newInstance();
                dialog.setiAddUserMapDialog(this);
                dialog.show(getSupportFragmentManager(), "add_user_map");
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
