package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddCouponTask;
import com.evdezo.btalk.asyncTask.GetCouponStoreMenuTask;
import com.evdezo.btalk.asyncTask.GetCouponTask;
import com.evdezo.btalk.asyncTask.UpdateCouponTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CropImageUtil;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Issues a coupon for the store of the "user" extra, or edits the "item" extra: name, content,
 * period (yyyy.MM.dd), limit, discount in won (1) or percent (2), image, and the menus it applies
 * to (SelectStoreMenuActivity, request 52).
 */
public class AddCouponActivity extends AppCompatActivity implements View.OnClickListener, CropImageUtil.ICropImageListener,
        GetCouponTask.IGetCoupon, GetCouponStoreMenuTask.IGetCouponStoreMenu, AddCouponTask.IAddCoupon, UpdateCouponTask.IUpdateCoupon {

    private Context mContext;
    private Coupon item;
    private User user;
    private CropImageUtil cropImageUtil;
    private ImageLoader imageLoader;
    private ImageView iv_coupon_img;
    private EditText et_coupon_nm, et_coupon_content, et_start_time, et_end_time, et_limit_cnt, et_discount;
    private RadioGroup rg_discount_gb;
    private TextView tv_storemenu;
    private ArrayList<StoreMenu> menuList = new ArrayList<StoreMenu>();
    private String upload_coupon_img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_coupon);
        mContext = this;
        item = (Coupon) getIntent().getSerializableExtra("item");
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null && item != null) {
            user = new User();
            user.setId(item.getUser_id());
        }
        cropImageUtil = new CropImageUtil(mContext, this);
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.title_coupon) + " " + getString(item == null ? R.string.add : R.string.modify));

        findViewById(R.id.view_coupon_img).setOnClickListener(this);
        iv_coupon_img = (ImageView) findViewById(R.id.iv_coupon_img);
        et_coupon_nm = (EditText) findViewById(R.id.et_coupon_nm);
        et_coupon_content = (EditText) findViewById(R.id.et_coupon_content);
        et_start_time = (EditText) findViewById(R.id.et_start_time);
        et_end_time = (EditText) findViewById(R.id.et_end_time);
        et_limit_cnt = (EditText) findViewById(R.id.et_limit_cnt);
        et_discount = (EditText) findViewById(R.id.et_discount);
        rg_discount_gb = (RadioGroup) findViewById(R.id.rg_discount_gb);
        tv_storemenu = (TextView) findViewById(R.id.tv_storemenu);
        tv_storemenu.setOnClickListener(this);

        if (item != null) {
            Coupon query = new Coupon();
            query.setId(item.getId());
            new GetCouponTask(mContext, query, this).execute();
            new GetCouponStoreMenuTask(mContext, item.getId(), this).execute();
        }
    }

    @Override
    public void onGetCoupon(ArrayList<Coupon> array) {
        if (array == null || array.isEmpty())
            return;
        item = array.get(0);
        if (item.getCoupon_img() != null)
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getCoupon_img().replace("\\", "/")), iv_coupon_img);
        et_coupon_nm.setText(item.getCoupon_nm());
        et_coupon_content.setText(item.getCoupon_content());
        et_start_time.setText(DateUtil.longToFormat(item.getStart_time(), "yyyy.MM.dd"));
        et_end_time.setText(DateUtil.longToFormat(item.getEnd_time(), "yyyy.MM.dd"));
        et_limit_cnt.setText(String.valueOf(item.getLimit_cnt()));
        et_discount.setText(String.valueOf(item.getDiscount()));
        rg_discount_gb.check(item.getDiscount_gb() == 2 ? R.id.rb_discount_gb2 : R.id.rb_discount_gb1);
    }

    @Override
    public void onGetCouponStoreMenu(ArrayList<StoreMenu> array) {
        setMenus(array == null ? new ArrayList<StoreMenu>() : array);
    }

    private void setMenus(ArrayList<StoreMenu> list) {
        menuList = list;
        StringBuilder names = new StringBuilder();
        for (StoreMenu m : list)
            names.append(names.length() > 0 ? ", " : "").append(m.getMenu_nm());
        tv_storemenu.setText(names.length() > 0 ? names.toString() : getString(R.string.select_menu));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_coupon_img:
                cropImageUtil.showPhotoOneDialog();
                break;
            case R.id.tv_storemenu:
                Intent intent = new Intent(mContext, SelectStoreMenuActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("checkList", menuList);
                startActivityForResult(intent, StaticValues.GO_SELECT_STORE_MENU);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_SELECT_STORE_MENU) {
            if (resultCode == RESULT_OK && data != null)
                setMenus((ArrayList<StoreMenu>) data.getSerializableExtra("checkList"));
        } else {
            cropImageUtil.activityResult(0, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCropImage(String saveFileName, Bitmap bitmap) {
        iv_coupon_img.setImageBitmap(bitmap);
        upload_coupon_img = bitmap == null || saveFileName == null ? "" : saveFileName;
    }

    private int number(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                EditText empty = "".equals(et_coupon_nm.getText().toString().trim()) ? et_coupon_nm
                        : !et_start_time.getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2}") ? et_start_time
                        : !et_end_time.getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2}") ? et_end_time
                        : number(et_limit_cnt) < 0 ? et_limit_cnt : number(et_discount) < 0 ? et_discount : null;
                if (empty != null) {
                    empty.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_msg, empty.getHint()));
                    return true;
                }
                if (menuList.isEmpty()) {
                    ToastUtil.show(mContext, getString(R.string.select_menu));
                    return true;
                }
                Coupon coupon = new Coupon();
                coupon.setCoupon_nm(et_coupon_nm.getText().toString());
                coupon.setCoupon_content(et_coupon_content.getText().toString());
                coupon.setStart_time_text(et_start_time.getText().toString());
                coupon.setEnd_time_text(et_end_time.getText().toString());
                coupon.setLimit_cnt(number(et_limit_cnt));
                coupon.setDiscount_gb(rg_discount_gb.getCheckedRadioButtonId() == R.id.rb_discount_gb2 ? 2 : 1);
                coupon.setDiscount(number(et_discount));
                StringBuilder ids = new StringBuilder();
                for (StoreMenu m : menuList)
                    ids.append(ids.length() > 0 ? "," : "").append(m.getId());
                coupon.setStoremenu_id(ids.toString());
                coupon.setCoupon_img(upload_coupon_img);
                coupon.setUpload_coupon_img(upload_coupon_img);
                if (item == null) {
                    coupon.setUser_id(user.getId());
                    new AddCouponTask(mContext, coupon, this).execute();
                } else {
                    coupon.setId(item.getId());
                    new UpdateCouponTask(mContext, coupon, this).execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAddCoupon(RequestResult result, Coupon coupon) {
        ToastUtil.showSaved(this, result, R.string.add_success_msg, R.string.add_fail_msg);
    }

    @Override
    public void onUpdateCoupon(RequestResult requestResult, Coupon coupon) {
        ToastUtil.showSaved(this, requestResult, R.string.update_success_msg, R.string.update_fail_msg);
    }

}
