package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.GetTotalPointTask;
import com.evdezo.btalk.asyncTask.OrderStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.Point;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * A store menu ("item") of its owner ("user") and its order: one claimed coupon from
 * SelectCouponActivity (request 53) and points saved at this store lower the price.
 */
public class MenuDetailsActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher,
        GetTotalPointTask.IGetTotalPoint, OrderStoreMenuTask.IOrderStoreMenu {

    private Context mContext;
    private StoreMenu item;
    private User user;
    private Coupon coupon;
    private int totalPoint = 0;
    private TextView tv_coupon, tv_total_point, tv_total_price;
    private EditText et_use_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_details);
        mContext = this;
        item = (StoreMenu) getIntent().getSerializableExtra("item");
        user = (User) getIntent().getSerializableExtra("user");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(item.getMenu_nm());
        if (user != null)
            getSupportActionBar().setSubtitle(user.getStore_nm());

        ImageLoader imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getMenu_img()), (ImageView) findViewById(R.id.iv_menu_img));
        ((TextView) findViewById(R.id.tv_menu_nm)).setText(item.getMenu_nm());
        ((TextView) findViewById(R.id.tv_menu_content)).setText(item.getMenu_content());
        ((TextView) findViewById(R.id.tv_menu_price)).setText(String.format("%,d원", item.getMenu_price()));
        ((TextView) findViewById(R.id.tv_menu_point)).setText(String.format("%,d P", item.getMenu_point()));

        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_coupon.setOnClickListener(this);
        tv_total_point = (TextView) findViewById(R.id.tv_total_point);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        et_use_point = (EditText) findViewById(R.id.et_use_point);
        et_use_point.addTextChangedListener(this);
        findViewById(R.id.btn_order).setOnClickListener(this);

        Point point = new Point();
        point.setUser_id(MainApplication.mUser.getId());
        point.setSeller_id(item.getUser_id());
        new GetTotalPointTask(mContext, point, this).execute();
        showTotal();
    }

    @Override
    public void onGetTotalPoint(Integer total) {
        totalPoint = total == null ? 0 : total;
        tv_total_point.setText(getString(R.string.total_point, totalPoint));
    }

    private int usePoint() {
        try {
            return Math.max(0, Integer.parseInt(et_use_point.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The menu price after the coupon: 1 takes an amount off, 2 a percentage, 3 sets the price. */
    private int couponPrice() {
        int price = item.getMenu_price();
        if (coupon == null)
            return price;
        if (coupon.getDiscount_gb() == 1)
            price -= coupon.getDiscount();
        else if (coupon.getDiscount_gb() == 2)
            price -= price * coupon.getDiscount() / 100;
        else if (coupon.getDiscount_gb() == 3)
            price = coupon.getDiscount();
        return Math.max(0, price);
    }

    private int totalPrice() {
        return Math.max(0, couponPrice() - usePoint());
    }

    private void showTotal() {
        tv_coupon.setText(coupon == null ? getString(R.string.select_coupon) : coupon.getCoupon_nm());
        tv_total_price.setText(String.format("%,d원", totalPrice()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_coupon:
                Intent intent = new Intent(mContext, SelectCouponActivity.class);
                intent.putExtra("storeMenu", item);
                intent.putExtra("isPossibleDel", true);
                startActivityForResult(intent, StaticValues.GO_SELECT_COUPON);
                break;
            case R.id.btn_order:
                if (usePoint() > totalPoint) {
                    ToastUtil.show(mContext, getString(R.string.point_lack_msg));
                    return;
                }
                UserStoreMenu order = new UserStoreMenu();
                order.setUser_id(MainApplication.mUser.getId());
                order.setSeller_id(item.getUser_id());
                order.setStoremenu_id(item.getId());
                order.setPrice(item.getMenu_price());
                order.setSave_point(item.getMenu_point());
                order.setUse_coupon_id(coupon == null ? 0 : coupon.getUsercoupon_id());
                order.setUse_point(Math.min(usePoint(), couponPrice()));
                order.setTotal_price(totalPrice());
                new OrderStoreMenuTask(mContext, order, this).execute();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_SELECT_COUPON && resultCode == RESULT_OK && data != null) {
            ArrayList<Coupon> list = (ArrayList<Coupon>) data.getSerializableExtra("checkList");
            coupon = list == null || list.isEmpty() ? null : list.get(0);
            showTotal();
        }
    }

    @Override
    public void onOrderStoreMenu(RequestResult requestResult, UserStoreMenu userStoreMenu) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.order_success_msg));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(mContext, requestResult != null && requestResult.get_RESULT() != null ? requestResult.get_RESULT() : getString(R.string.order_fail_msg));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        showTotal();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }
}
