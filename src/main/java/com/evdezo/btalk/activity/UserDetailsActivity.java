package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddHitsTask;
import com.evdezo.btalk.fragment.UserDetailsFragment;
import com.evdezo.btalk.model.User;

/**
 * A user's profile (UserDetailsFragment): "item" (only its id is needed) and the search "keyword"
 * to highlight. Opening another user's profile counts a hit.
 */
public class UserDetailsActivity extends AppCompatActivity {
    protected User item;
    private String keyword;
    private UserDetailsFragment fragment;
    private boolean bannerLoaded = false;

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
        if (savedInstanceState != null) {
            fragment = (UserDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }
        if (MainApplication.mUser == null || MainApplication.mUser.getId() != item.getId())
            new AddHitsTask(this, item.getId(), null).execute();

        fragment = UserDetailsFragment.newInstance(item);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    /** The full record the profile loaded; the first one also loads the user's banners. */
    public void setItem(User item) {
        this.item = item;
        if (!bannerLoaded) fragment.refreshBanner();
        bannerLoaded = true;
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
