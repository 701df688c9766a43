package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddFriendsTask;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.ToastUtil;

/**
 * The profile opened from the friend, member and chat lists: "item", or only "user_id" (a chat
 * message's sender). Another user who is not my friend can be sent a friend request.
 */
public class ProfileDetailsActivity extends UserDetailsActivity implements AddFriendsTask.IAddFriends {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("item") && getIntent().hasExtra("user_id")) {
            item = new User();
            item.setId(getIntent().getLongExtra("user_id", 0));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setItem(User item) {
        super.setItem(item);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_details, menu);
        menu.findItem(R.id.action_request_friend).setVisible(item != null && "N".equals(item.getFriend_fl())
                && item.getId() != MainApplication.mUser.getId());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_request_friend) {
            new AddFriendsTask(this, item.getId(), this).execute();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAddFriends(RequestResult result) {
        ToastUtil.show(this, getString(result != null && "0".equals(result.get_STATUS())
                ? R.string.request_friend_success_msg : R.string.request_friend_fail_msg));
    }
}
