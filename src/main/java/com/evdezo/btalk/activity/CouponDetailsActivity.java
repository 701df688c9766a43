package com.evdezo.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.MenuAdapter;
import com.evdezo.btalk.asyncTask.BuyCouponTask;
import com.evdezo.btalk.asyncTask.GetCouponStoreMenuTask;
import com.evdezo.btalk.asyncTask.GetCouponTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * A coupon ("item" extra) with the menus it applies to. A coupon not yet claimed
 * (usercoupon_id 0) can be claimed; the server checks its period, limit and earlier claims.
 */
public class CouponDetailsActivity extends AppCompatActivity implements View.OnClickListener, GetCouponTask.IGetCoupon,
        GetCouponStoreMenuTask.IGetCouponStoreMenu, BuyCouponTask.IBuyCoupon {

    private Context mContext;
    private Coupon item;
    private ImageLoader imageLoader;
    private ListView list;
    private View btn_buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        mContext = this;
        item = (Coupon) getIntent().getSerializableExtra("item");
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_coupon);

        list = (ListView) findViewById(android.R.id.list);
        btn_buy = findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);

        init(item);
        refresh();
        new GetCouponStoreMenuTask(mContext, item.getId(), this).execute();
    }

    public void refresh() {
        Coupon query = new Coupon();
        query.setId(item.getId());
        new GetCouponTask(mContext, query, this).execute();
    }

    @Override
    public void onGetCoupon(ArrayList<Coupon> array) {
        if (array != null && array.size() > 0)
            init(array.get(0));
    }

    private void init(Coupon row) {
        item = row;
        if (row.getCoupon_img() != null)
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + row.getCoupon_img().replace("\\", "/")), (ImageView) findViewById(R.id.iv_coupon_img));
        getSupportActionBar().setSubtitle(row.getStore_nm());
        ((TextView) findViewById(R.id.tv_coupon_nm)).setText(row.getCoupon_nm());
        ((TextView) findViewById(R.id.tv_coupon_content)).setText(row.getCoupon_content());
        ((TextView) findViewById(R.id.tv_discount)).setText(row.getDiscount_gb() == 2 ? row.getDiscount() + "% 할인" : row.getDiscount() + "원 할인");
        ((TextView) findViewById(R.id.tv_period)).setText(DateUtil.longToFormat(row.getStart_time(), "yyyy.MM.dd") + " ~ " + DateUtil.longToFormat(row.getEnd_time(), "yyyy.MM.dd"));
        btn_buy.setVisibility(row.getUsercoupon_id() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGetCouponStoreMenu(ArrayList<StoreMenu> array) {
        User owner = new User();
        owner.setId(item.getUser_id());
        owner.setStore_nm(item.getStore_nm());
        list.setAdapter(new MenuAdapter(mContext, array == null ? new ArrayList<StoreMenu>() : array, owner));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                new BuyCouponTask(mContext, item, this).execute();
                break;
        }
    }

    @Override
    public void onBuyCoupon(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.buy_coupon_success_msg));
            setResult(RESULT_OK);
            refresh();
        } else {
            ToastUtil.show(mContext, result != null && result.get_RESULT() != null ? result.get_RESULT() : getString(R.string.buy_coupon_fail_msg));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }
}
