package com.evdezo.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.PointAdapter;
import com.evdezo.btalk.asyncTask.GetPointTask;
import com.evdezo.btalk.asyncTask.GetTotalPointTask;
import com.evdezo.btalk.model.Point;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * The points of the "user" extra: each saving and spending with its menu and store, and the total.
 */
public class PointActivity extends AppCompatActivity implements GetPointTask.IGetPoint, GetTotalPointTask.IGetTotalPoint {

    private Context mContext;
    private User user;
    private PointAdapter adapter;
    private TextView tv_total_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        mContext = this;
        user = (User) getIntent().getSerializableExtra("user");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_point);

        tv_total_point = (TextView) findViewById(R.id.tv_total_point);
        adapter = new PointAdapter(mContext, new ArrayList<Point>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);

        Point point = new Point();
        point.setUser_id(user.getId());
        new GetPointTask(mContext, point, this).execute();
        new GetTotalPointTask(mContext, point, this).execute();
    }

    @Override
    public void onGetPoint(ArrayList<Point> points) {
        adapter.clear();
        if (points != null)
            adapter.addAll(points);
    }

    @Override
    public void onGetTotalPoint(Integer totalPoint) {
        tv_total_point.setText(getString(R.string.total_point, totalPoint == null ? 0 : totalPoint));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
