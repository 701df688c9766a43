package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.MenuSettingAdapter;
import com.evdezo.btalk.asyncTask.GetStoreMenuTask;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * The store owner's menus ("user" extra). Add opens AddStoreMenuActivity (request 48); a row edits
 * or deletes through MenuSettingAdapter, which calls refresh() after a delete.
 */
public class MenuSettingActivity extends AppCompatActivity implements View.OnClickListener, GetStoreMenuTask.IGetStoreMenu {

    private Context mContext;
    private User user;
    private ArrayList<StoreMenu> items = new ArrayList<StoreMenu>();
    private MenuSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_setting);
        mContext = this;
        user = (User) getIntent().getSerializableExtra("user");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_menu_setting);

        adapter = new MenuSettingAdapter(mContext, items);
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(this);

        refresh();
    }

    /** Reloads the owner's menus. */
    public void refresh() {
        StoreMenu storeMenu = new StoreMenu();
        storeMenu.setUser_id(user.getId());
        new GetStoreMenuTask(mContext, storeMenu, this).execute();
    }

    @Override
    public void onGetStoreMenu(ArrayList<StoreMenu> result) {
        items.clear();
        if (result != null)
            items.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent(mContext, AddStoreMenuActivity.class);
                intent.putExtra("user", user);
                startActivityForResult(intent, StaticValues.GO_ADD_STORE_MENU);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_ADD_STORE_MENU && resultCode == RESULT_OK)
            refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
