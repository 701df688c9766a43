package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddHitsTask;
import com.evdezo.btalk.model.User;

/**
 * A user's profile: "item" (only its id is needed) and the search "keyword" to highlight. Opening
 * another user's profile counts a hit.
 */
public class UserDetailsActivity extends AppCompatActivity {
    protected User item;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (item == null) item = (User) getIntent().getSerializableExtra("item");
        keyword = getIntent().getStringExtra("keyword");
        if (item == null) {
            finish();
            return;
        }
        if (MainApplication.mUser == null || MainApplication.mUser.getId() != item.getId())
            new AddHitsTask(this, item.getId(), null).execute();
    }

    /** The full record the profile loaded. */
    public void setItem(User item) {
        this.item = item;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(menuItem);
    }
}
