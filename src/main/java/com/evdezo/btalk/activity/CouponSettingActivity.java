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
import com.evdezo.btalk.adapter.CouponSettingAdapter;
import com.evdezo.btalk.asyncTask.GetCouponTask;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * The coupons the store of the "user" extra issues. Add and a row open AddCouponActivity; the list
 * reloads whenever this screen shows again.
 */
public class CouponSettingActivity extends AppCompatActivity implements View.OnClickListener, GetCouponTask.IGetCoupon {

    private Context mContext;
    private User user;
    private CouponSettingAdapter adapter;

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
        setTitle(R.string.title_coupon_setting);

        adapter = new CouponSettingAdapter(mContext, new ArrayList<Coupon>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Coupon coupon = new Coupon();
        coupon.setUser_id(user.getId());
        new GetCouponTask(mContext, coupon, this).execute();
    }

    @Override
    public void onGetCoupon(ArrayList<Coupon> array) {
        adapter.clear();
        if (array != null)
            adapter.addAll(array);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent(mContext, AddCouponActivity.class);
                intent.putExtra("user", user);
                startActivityForResult(intent, StaticValues.GO_ADD_COUPON);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
