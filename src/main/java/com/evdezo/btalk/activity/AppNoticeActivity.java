package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.NewsAdapter;
import com.evdezo.btalk.asyncTask.GetNewsTask;
import com.evdezo.btalk.model.News;

import java.util.ArrayList;

/**
 * 앱 공지사항 목록
 */
public class AppNoticeActivity extends AppCompatActivity implements GetNewsTask.IGetNewsListener {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.tv_empty));
        new GetNewsTask(this, this).execute();
    }

    @Override
    public void onGetNews(ArrayList<News> newsList) {
        list.setAdapter(new NewsAdapter(this, newsList == null ? new ArrayList<News>() : newsList));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
