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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectAddressAdapter;
import com.evdezo.btalk.asyncTask.GetCategoryTask;
import com.evdezo.btalk.asyncTask.UpdateUserTask;
import com.evdezo.btalk.dialog.SelectAddressDialog;
import com.evdezo.btalk.model.Address;
import com.evdezo.btalk.model.Category;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CropImageUtil;
import com.evdezo.btalk.myUtils.GpsUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.myUtils.UserUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Store profile of a business account (user_gb 1, "item" extra), opened by
 * CustomUtil.goProfileSetting with request 2. Its place ("here") is the chatting location picked
 * in SelectChattingLocationActivity (request 47); photos picked here are added to its images.
 * The typed address is looked up with the geocoder and the one picked in SelectAddressDialog
 * gives the store's address and coordinates.
 * Saves through UpdateUserTask, takes the saved user as the signed-in (and auto-login) one and
 * returns RESULT_OK with the edited "item".
 */
public class StoreSettingActivity extends AppCompatActivity implements View.OnClickListener, CropImageUtil.ICropImageListener,
        UpdateUserTask.IUpdateUser, GetCategoryTask.IGetCategory, SelectAddressAdapter.ISelectedAddress {

    private Context mContext;
    private User item;
    private EditText et_store_nm, et_store_phone1, et_business_num, et_store_content, et_way_address, et_detail_address, et_store_url;
    private Spinner sp_category;
    private TextView tv_here, tv_images;
    private CropImageUtil cropImageUtil;
    private ArrayList<File> images = new ArrayList<File>();
    private ArrayList<Category> categoryList = new ArrayList<Category>();
    private List<android.location.Address> found = new ArrayList<android.location.Address>();
    private ArrayList<Address> addresses = new ArrayList<Address>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_setting);
        mContext = this;
        item = (User) getIntent().getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_store_setting);

        et_store_nm = (EditText) findViewById(R.id.et_store_nm);
        et_store_phone1 = (EditText) findViewById(R.id.et_store_phone1);
        et_business_num = (EditText) findViewById(R.id.et_business_num);
        et_store_content = (EditText) findViewById(R.id.et_store_content);
        et_way_address = (EditText) findViewById(R.id.et_way_address);
        et_detail_address = (EditText) findViewById(R.id.et_detail_address);
        et_store_url = (EditText) findViewById(R.id.et_store_url);
        sp_category = (Spinner) findViewById(R.id.sp_category);
        tv_here = (TextView) findViewById(R.id.tv_here);
        tv_here.setOnClickListener(this);
        tv_here.setText(item.getHere());
        tv_images = (TextView) findViewById(R.id.tv_images);
        tv_images.setOnClickListener(this);
        findViewById(R.id.btn_search_address).setOnClickListener(this);
        cropImageUtil = new CropImageUtil(mContext, this);

        et_store_nm.setText(item.getStore_nm());
        et_store_phone1.setText(item.getStore_phone1());
        et_business_num.setText(item.getBusiness_num());
        et_store_content.setText(item.getStore_content());
        et_way_address.setText(item.getWay_address());
        et_detail_address.setText(item.getDetail_address());
        et_store_url.setText(item.getStore_url());

        new GetCategoryTask(mContext, 0, 1, this).execute();
    }

    @Override
    public void onGetCategory(ArrayList<Category> result) {
        categoryList.clear();
        categoryList.add(new Category());
        if (result != null)
            categoryList.addAll(result);
        sp_category.setAdapter(new ArrayAdapter<Category>(mContext, android.R.layout.simple_spinner_dropdown_item, categoryList));
        for (int i = 0; i < categoryList.size(); i++)
            if (categoryList.get(i).getId() == item.getCategory_id())
                sp_category.setSelection(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_here:
                startActivityForResult(new Intent(mContext, SelectChattingLocationActivity.class).putExtra("checkId", ""),
                        StaticValues.GO_SELECT_CHATTING_LOCATION);
                break;
            case R.id.tv_images:
                cropImageUtil.showPhotoOneDialog();
                break;
            case R.id.btn_search_address:
                found = GpsUtil.getAddresses(mContext, et_way_address.getText().toString().trim());
                addresses = new ArrayList<Address>();
                for (android.location.Address a : found)
                    addresses.add(new Address(a.getAddressLine(0)));
                if (addresses.isEmpty())
                    ToastUtil.show(mContext, getString(R.string.no_address_msg));
                else
                    new SelectAddressDialog(mContext, addresses, this).show(getSupportFragmentManager(), "select_address");
                break;
        }
    }

    @Override
    public void onSelectedAddress(Address address) {
        android.location.Address picked = found.get(addresses.indexOf(address));
        et_way_address.setText(address.getWay_address());
        item.setStore_latitude(picked.getLatitude());
        item.setStore_longitude(picked.getLongitude());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_SELECT_CHATTING_LOCATION && resultCode == RESULT_OK && data != null) {
            StringBuilder here = new StringBuilder();
            for (ChattingLocation l : (ArrayList<ChattingLocation>) data.getSerializableExtra("checkList"))
                here.append(here.length() > 0 ? ", " : "").append(l.getFull_nm());
            tv_here.setText(here.toString());
        } else {
            cropImageUtil.activityResult(0, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCropImage(String saveFileName, Bitmap bitmap) {
        if (bitmap == null || saveFileName == null)
            return;
        File image = new File();
        image.setReal_path(saveFileName);
        images.add(image);
        tv_images.setText(getString(R.string.added_images, images.size()));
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
                if ("".equals(et_store_nm.getText().toString().trim())) {
                    et_store_nm.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.store_nm_empty_msg));
                    return true;
                }
                item.setStore_nm(et_store_nm.getText().toString());
                item.setStore_phone1(et_store_phone1.getText().toString());
                item.setBusiness_num(et_business_num.getText().toString());
                item.setStore_content(et_store_content.getText().toString());
                item.setWay_address(et_way_address.getText().toString());
                item.setDetail_address(et_detail_address.getText().toString());
                item.setStore_url(et_store_url.getText().toString());
                item.setHere(tv_here.getText().toString());
                if (sp_category.getSelectedItemPosition() >= 0 && sp_category.getSelectedItemPosition() < categoryList.size())
                    item.setCategory_id(categoryList.get(sp_category.getSelectedItemPosition()).getId());
                new UpdateUserTask(mContext, item, images, null, this).execute();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onUpdateUser(RequestResult requestResult, User user) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.update_success_msg));
            UserUtil.setSignedInUser(user);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.update_fail_msg));
        }
    }
}
