package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.CouponAdapter;
import com.evdezo.btalk.adapter.MenuAdapter;
import com.evdezo.btalk.adapter.PhoneAdapter;
import com.evdezo.btalk.adapter.PhoneInputAdapter;
import com.evdezo.btalk.asyncTask.AddStoreTask;
import com.evdezo.btalk.asyncTask.DelStoreTask;
import com.evdezo.btalk.asyncTask.GetCouponTask;
import com.evdezo.btalk.asyncTask.GetStoreMenuTask;
import com.evdezo.btalk.asyncTask.UpdateStoreTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.Phone;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.ListViewUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A store ("item" extra) with its phones, its owner's menus and coupons. Its owner or an
 * administrator ("isAdmin") edits (UpdateStoreTask) or deletes (DelStoreTask) it here; either
 * returns RESULT_OK so the store list reloads. Without "item" it registers a new store of type
 * "store_gb" for the signed-in user in the user's chatting location (AddStoreTask).
 */
public class StoreDetailsActivity extends AppCompatActivity implements View.OnClickListener, GetStoreMenuTask.IGetStoreMenu,
        GetCouponTask.IGetCoupon, UpdateStoreTask.IUpdateStoreListener, DelStoreTask.IDelStore, AddStoreTask.IAddStore {

    private Context mContext;
    private Store item;
    private boolean canEdit, isNew;
    private EditText et_store_nm, et_store_content, et_way_address, et_detail_address, et_business_time, et_delivery_time, et_store_url;
    private ListView lv_phone, lv_menu, lv_coupon;
    private ArrayList<Phone> phoneList = new ArrayList<Phone>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details);
        mContext = this;
        item = (Store) getIntent().getSerializableExtra("item");
        isNew = item == null;
        if (isNew) {
            item = new Store();
            item.setUser_id(MainApplication.mUser.getId());
            item.setStore_gb(getIntent().getIntExtra("store_gb", 1));
            if (MainApplication.mUser.getChattinglocation_id() > 0)
                item.setChattinglocation_id(String.valueOf(MainApplication.mUser.getChattinglocation_id()));
        }
        canEdit = isNew || getIntent().getBooleanExtra("isAdmin", false)
                || MainApplication.mUser != null && MainApplication.mUser.getId() == item.getUser_id();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(item.getStore_nm());
        getSupportActionBar().setSubtitle(item.getCategory_nm());

        ImageLoader imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getStore_img()), (ImageView) findViewById(R.id.iv_store_img));

        et_store_nm = field(R.id.et_store_nm, item.getStore_nm());
        et_store_content = field(R.id.et_store_content, item.getStore_content());
        et_way_address = field(R.id.et_way_address, item.getWay_address());
        et_detail_address = field(R.id.et_detail_address, item.getDetail_address());
        et_business_time = field(R.id.et_business_time, item.getBusiness_time());
        et_delivery_time = field(R.id.et_delivery_time, item.getDelivery_time());
        et_store_url = field(R.id.et_store_url, item.getStore_url());

        if (item.getPhoneJson() != null && item.getPhoneJson().startsWith("["))
            phoneList = new Gson().fromJson(item.getPhoneJson(), new TypeToken<ArrayList<Phone>>() {}.getType());
        else if (item.getStore_phone() != null && !item.getStore_phone().equals("")) {
            Phone phone = new Phone();
            phone.setPhone(item.getStore_phone());
            phoneList.add(phone);
        }
        lv_phone = (ListView) findViewById(R.id.lv_phone);
        lv_phone.setAdapter(canEdit ? new PhoneInputAdapter(mContext, lv_phone, phoneList) : new PhoneAdapter(mContext, phoneList));
        ListViewUtil.setHeightListView(lv_phone);
        findViewById(R.id.btn_add_phone).setVisibility(canEdit ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_add_phone).setOnClickListener(this);

        lv_menu = (ListView) findViewById(R.id.lv_menu);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        StoreMenu menu = new StoreMenu();
        menu.setUser_id(item.getUser_id());
        new GetStoreMenuTask(mContext, menu, this).execute();
        Coupon coupon = new Coupon();
        coupon.setUser_id(item.getUser_id());
        new GetCouponTask(mContext, coupon, this).execute();
    }

    private EditText field(int id, String text) {
        EditText et = (EditText) findViewById(id);
        et.setText(text);
        et.setEnabled(canEdit);
        return et;
    }

    @Override
    public void onGetStoreMenu(ArrayList<StoreMenu> result) {
        User owner = new User();
        owner.setId(item.getUser_id());
        owner.setStore_nm(item.getStore_nm());
        lv_menu.setAdapter(new MenuAdapter(mContext, result == null ? new ArrayList<StoreMenu>() : result, owner));
        ListViewUtil.setHeightListView(lv_menu);
    }

    @Override
    public void onGetCoupon(ArrayList<Coupon> array) {
        lv_coupon.setAdapter(new CouponAdapter(mContext, array == null ? new ArrayList<Coupon>() : array));
        ListViewUtil.setHeightListView(lv_coupon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_phone:
                ((PhoneInputAdapter) lv_phone.getAdapter()).add(new Phone());
                ListViewUtil.setHeightListView(lv_phone);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!canEdit)
            return false;
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(!isNew);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                if ("".equals(et_store_nm.getText().toString().trim())) {
                    et_store_nm.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.store_nm_empty_msg));
                    return true;
                }
                item.setStore_nm(et_store_nm.getText().toString());
                item.setStore_content(et_store_content.getText().toString());
                item.setWay_address(et_way_address.getText().toString());
                item.setDetail_address(et_detail_address.getText().toString());
                item.setBusiness_time(et_business_time.getText().toString());
                item.setDelivery_time(et_delivery_time.getText().toString());
                item.setStore_url(et_store_url.getText().toString());
                item.setPhoneList(phoneList);
                item.setPhoneJson(new Gson().toJson(phoneList));
                item.setStore_phone(phoneList.isEmpty() ? "" : phoneList.get(0).getPhone());
                if (isNew)
                    new AddStoreTask(mContext, item, new ArrayList<File>(), this).execute();
                else
                    new UpdateStoreTask(mContext, item, new ArrayList<File>(), this).execute();
                break;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DelStoreTask(mContext, item, StoreDetailsActivity.this).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onUpdateStore(RequestResult requestResult, Store store) {
        ToastUtil.showSaved(this, requestResult, R.string.update_success_msg, R.string.update_fail_msg);
    }

    @Override
    public void onAddStore(RequestResult result, Store store) {
        ToastUtil.showSaved(this, result, R.string.add_success_msg, R.string.add_fail_msg);
    }

    @Override
    public void onDelStore(RequestResult requestResult) {
        ToastUtil.showSaved(this, requestResult, R.string.del_success_msg, R.string.del_fail_msg);
    }

}
