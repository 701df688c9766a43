package com.evdezo.btalk.activity;

import android.os.Bundle;

import com.evdezo.btalk.model.User;

/**
 * The profile opened from the friend, member and chat lists: "item", or only "user_id" (a chat
 * message's sender).
 */
public class ProfileDetailsActivity extends UserDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("item") && getIntent().hasExtra("user_id")) {
            item = new User();
            item.setId(getIntent().getLongExtra("user_id", 0));
        }
        super.onCreate(savedInstanceState);
    }
}
