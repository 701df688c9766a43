package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.DelPushAlarmTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmBeaconListTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmTask;
import com.evdezo.btalk.asyncTask.UpdatePushAlarmBeaconTask;
import com.evdezo.btalk.asyncTask.UpdatePushAlarmLocationTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.SearchPushAlarm;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.ReceiverBeaconPagerAdapter;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * One alarm ("item"): its title, message and attachment, and tabs of receivers, beacons and
 * places. The menu edits it (27), deletes it, or changes its beacons (33) and places (35); a change
 * re-reads the alarm for the tab counts and finishes later with RESULT_OK.
 */
public class PushAlarmDetailsActivity extends AppCompatActivity implements GetPushAlarmTask.IGetPushAlarmListener,
        GetPushAlarmBeaconListTask.IGetPushAlarmBeaconListListener, UpdatePushAlarmBeaconTask.IUpdatePushAlarmBeaconListener,
        UpdatePushAlarmLocationTask.IUpdatePushAlarmLocationListener {

    private PushAlarm item;
    private ReceiverBeaconPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alarm_details);

        item = (PushAlarm) getIntent().getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.tv_msg)).setText(item.getMsg());
        if ((item.getMsg_type() == 2 || item.getMsg_type() == 4) && item.getAttachment() != null) {
            ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
            iv_image.setVisibility(View.VISIBLE);
            new ImageLoader(this, StaticValues.ImageType.Src).DisplayImage(getString(R.string.base_url, "/" + item.getAttachment()), iv_image);
        } else if (item.getMsg_type() == 3) {
            TextView tv_file_nm = (TextView) findViewById(R.id.tv_file_nm);
            tv_file_nm.setVisibility(View.VISIBLE);
            tv_file_nm.setText(item.getAttachment_nm());
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ReceiverBeaconPagerAdapter(getSupportFragmentManager(), this, item);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /** Reads the alarm again so the tab titles show its new counts. */
    private void reload() {
        setResult(RESULT_OK);
        SearchPushAlarm search = new SearchPushAlarm();
        search.setId(item.getId());
        search.setDel_fl("N");
        new GetPushAlarmTask(this, search, this).execute();
    }

    @Override
    public void onGetPushAlarm(ArrayList<PushAlarm> result) {
        if (result != null && result.size() > 0) {
            item = result.get(0);
            pagerAdapter.setItem(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_push_alarm_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_modify:
                Intent intent = new Intent(this, AddPushAlarmActivity.class);
                intent.putExtra("item", item);
                startActivityForResult(intent, StaticValues.GO_ADD_PUSH_ALARM);
                break;
            case R.id.action_delete:
                new DelPushAlarmTask(this, item, null).execute();
                break;
            case R.id.action_beacon:
                new GetPushAlarmBeaconListTask(this, item.getId(), this).execute();
                break;
            case R.id.action_location:
                Intent location = new Intent(this, SelectLocationActivity.class);
                location.putExtra("requestCode", StaticValues.GO_SELECT_LOCATION);
                location.putExtra("item", item);
                startActivityForResult(location, StaticValues.GO_SELECT_LOCATION);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** The alarm's beacons, to start the beacon picker with them checked. */
    @Override
    public void onGetPushAlarmBeaconList(ArrayList<Beacon> list) {
        Intent intent = new Intent(this, SelectBeaconActivity.class);
        intent.putExtra("requestCode", StaticValues.GO_SELECT_BEACON);
        intent.putExtra("checkList", list == null ? new ArrayList<Beacon>() : list);
        startActivityForResult(intent, StaticValues.GO_SELECT_BEACON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == StaticValues.GO_ADD_PUSH_ALARM) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == StaticValues.GO_SELECT_BEACON) {
            StringBuilder ids = new StringBuilder();
            for (Beacon b : (ArrayList<Beacon>) data.getSerializableExtra("checkList")) {
                ids.append(ids.length() > 0 ? "," : "").append(b.getId());
            }
            new UpdatePushAlarmBeaconTask(this, "" + item.getId(), ids.toString(), this).execute();
        } else if (requestCode == StaticValues.GO_SELECT_LOCATION) {
            ArrayList<Location> list = (ArrayList<Location>) data.getSerializableExtra("checkList");
            String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list);
            new UpdatePushAlarmLocationTask(this, "" + item.getId(), json, this).execute();
        }
    }

    @Override
    public void onUpdatePushAlarmBeacon(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            pagerAdapter.refreshBeacon();
            reload();
        }
    }

    @Override
    public void onUpdatePushAlarmLocation(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            pagerAdapter.refreshLocation();
            reload();
        }
    }
}
