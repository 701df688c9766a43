package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.FriendMultipleAdapter;
import com.evdezo.btalk.asyncTask.DelFriendTask;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 친구 편집: picks several of the "items" (friend rows, or users) and deletes those friendships,
 * then ends with RESULT_OK so the lists reload.
 */
public class FriendMultipleActivity extends AppCompatActivity implements DelFriendTask.IDelFriendListener {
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

        ArrayList<User> items = (ArrayList<User>) getIntent().getSerializableExtra("items");
        if (items == null) items = new ArrayList<>();
        // A row I sent shows its target, as the friend lists do.
        for (User u : items) {
            if (u.getUser_id() != me()) continue;
            u.setNickname(u.getFriend_nickname());
            u.setPhone(u.getFriend_phone());
            u.setProfile_img(u.getFriend_profile_img());
        }
        list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new FriendMultipleAdapter(mContext, items));
    }

    private static long me() {
        return MainApplication.mUser == null ? 0 : MainApplication.mUser.getId();
    }

    /** The other user of a friend row, or the user itself. */
    private static long otherId(User u) {
        return u.getUser_id() > 0 && u.getUser_id() != me() ? u.getUser_id() : u.getFriend_id() > 0 ? u.getFriend_id() : u.getId();
    }

    public void checkList(int count) {
        getSupportActionBar().setSubtitle(count > 0 ? getString(R.string.friend_count, count) : "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_friend_multiple, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                String ids = "";
                FriendMultipleAdapter adapter = (FriendMultipleAdapter) list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++)
                    if (adapter.getItem(i).isCheck()) ids += (ids.isEmpty() ? "" : ",") + otherId(adapter.getItem(i));
                if (ids.isEmpty()) {
                    ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                    break;
                }
                final String friendIds = ids;
                new AlertDialog.Builder(mContext).setMessage(R.string.del_friends_confirm_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelFriendTask(mContext, me(), friendIds, FriendMultipleActivity.this).execute();
                            }
                        }).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelFriend(RequestResult result, long friend_id) {
        ToastUtil.showSaved(this, result, R.string.del_friend_success_msg, R.string.del_friend_fail_msg);
    }
}
