package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Menu;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.MyBuyPagerAdapter;
import com.evdezo.btalk.pagerAdapter.MyWritingPagerAdapter;

import java.util.ArrayList;

/**
 * 마이페이지: 내 프로필, 내가 쓴 글, 내 구매 내역
 */
public class MyPageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageLoader = new ImageLoader(this, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        findViewById(R.id.btn_edit).setOnClickListener(this);

        ArrayList<Menu> menuList = new ArrayList<>();
        Menu menu = new Menu();
        menu.setMenuId(0);
        menu.setName(getString(R.string.my_writing));
        menuList.add(menu);
        ViewPager pager_writing = (ViewPager) findViewById(R.id.pager_writing);
        pager_writing.setAdapter(new MyWritingPagerAdapter(getSupportFragmentManager(), menuList));
        ((TabLayout) findViewById(R.id.tabs_writing)).setupWithViewPager(pager_writing);

        ViewPager pager_buy = (ViewPager) findViewById(R.id.pager_buy);
        pager_buy.setAdapter(new MyBuyPagerAdapter(getSupportFragmentManager(), this));
        ((TabLayout) findViewById(R.id.tabs_buy)).setupWithViewPager(pager_buy);

        refresh();
    }

    private void refresh() {
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + MainApplication.mUser.getProfile_img()),
                (ImageView) findViewById(R.id.iv_profile));
        ((TextView) findViewById(R.id.tv_nickname)).setText(MainApplication.mUser.getNickname());
        ((TextView) findViewById(R.id.tv_msg)).setText(MainApplication.mUser.getMsg());
    }

    @Override
    public void onClick(View v) {
        try {
            CustomUtil.goProfileSetting(this, MainApplication.mUser.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_PROFILE_SETTING && resultCode == RESULT_OK) {
            refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
