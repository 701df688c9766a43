package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.GetMyBuyStoreMenuTask;
import com.evdezo.btalk.asyncTask.UpdateStoreMenuStTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * One purchase ("item" extra, a UserStoreMenu), reloaded from the server. An unused purchase ("S")
 * can be marked used ("U") at the store.
 */
public class PaymentDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        GetMyBuyStoreMenuTask.IGetMyBuyStoreMenu, UpdateStoreMenuStTask.IUpdateStoreMenuSt {

    private Context mContext;
    private UserStoreMenu item;
    private ImageLoader imageLoader;
    private ImageView iv_menu_img;
    private TextView tv_menu_nm, tv_store_nm, tv_price, tv_use_point, tv_total_price, tv_buy_date, tv_storemenu_st;
    private View btn_use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        mContext = this;
        item = (UserStoreMenu) getIntent().getSerializableExtra("item");
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_payment_details);

        iv_menu_img = (ImageView) findViewById(R.id.iv_menu_img);
        tv_menu_nm = (TextView) findViewById(R.id.tv_menu_nm);
        tv_store_nm = (TextView) findViewById(R.id.tv_store_nm);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_use_point = (TextView) findViewById(R.id.tv_use_point);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_buy_date = (TextView) findViewById(R.id.tv_buy_date);
        tv_storemenu_st = (TextView) findViewById(R.id.tv_storemenu_st);
        btn_use = findViewById(R.id.btn_use);
        btn_use.setOnClickListener(this);

        init(item);
        refresh();
    }

    public void refresh() {
        UserStoreMenu query = new UserStoreMenu();
        query.setId(item.getId());
        new GetMyBuyStoreMenuTask(mContext, query, this).execute();
    }

    @Override
    public void onGetMyBuyStoreMenu(ArrayList<UserStoreMenu> list) {
        if (list != null && list.size() > 0)
            init(list.get(0));
    }

    private void init(UserStoreMenu row) {
        item = row;
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + row.getMenu_img()), iv_menu_img);
        tv_menu_nm.setText(row.getMenu_nm());
        tv_store_nm.setText(row.getStore_nm());
        tv_price.setText(String.format("%,d원", row.getPrice()));
        tv_use_point.setText(String.format("%,dP", row.getUse_point()));
        tv_total_price.setText(String.format("%,d원", row.getTotal_price()));
        tv_buy_date.setText(DateUtil.longToFormat(row.getCreated_time(), "yyyy.MM.dd HH:mm"));
        boolean used = "U".equals(row.getStoremenu_st());
        tv_storemenu_st.setText(used ? getString(R.string.used) + " " + DateUtil.longToFormat(row.getUsed_time(), "yyyy.MM.dd HH:mm") : getString(R.string.not_used));
        btn_use.setVisibility(used ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_use:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.use_q);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UpdateStoreMenuStTask(mContext, item.getId(), "U", PaymentDetailsActivity.this).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
    }

    @Override
    public void onUpdateStoreMenuSt(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            setResult(RESULT_OK);
            refresh();
        } else {
            ToastUtil.show(mContext, getString(R.string.update_fail_msg));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }
}
