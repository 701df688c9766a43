/*
 * Shows a checkable, searchable list of locations for a push alarm and returns the checked ones to
 * the caller as the "checkList" result. onCreate reads the extras, seeds the ListView adapter with
 * the incoming selection, then refresh() fetches the alarm's stored locations through
 * GetPushAlarmLocationListTask, and the callback replaces the adapter with that list, all rows
 * checked. Rows can also be added from SelectMapDialog through OnSelectedLocation. The ListView's
 * SelectLocationAdapter is the one place that holds rows, search text and check state; the counts,
 * the check-all box and the returned list are all read back from it.
 */
package com.evdezo.btalk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectLocationAdapter;
import com.evdezo.btalk.asyncTask.GetPushAlarmLocationListTask;
import com.evdezo.btalk.dialog.SelectMapDialog;
import com.evdezo.btalk.dialog.SelectedLocationDialog;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class SelectLocationActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnTouchListener, GetPushAlarmLocationListTask.IGetPushAlarmLocationListListener, SelectMapDialog.IOnMapSelectListener {

    /**
     * context
     */
    private Context mContext;

    /**
     * SwipeRefreshLayout
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * EditText : 검색
     */
    private EditText et_search;

    /**
     * ListView
     */
    private ListView list;

    /**
     * CheckBox : 전체선택
     */
    private AppCompatCheckBox cb_check_all;

    /**
     * View : CheckBox
     */
    private View view_checkbox;

    /**
     * Button : 선택한 위치
     */
    private AppCompatButton btn_seleted;

    /**
     * TextView : 위치 개수
     */
    private TextView tv_count;

    /**
     * TextView : 선택한 위치 개수
     */
    private TextView tv_seleted_count;

    /**
     * Filled from the "itemList" extra in onCreate.
     */
    private ArrayList<Location> itemList = new ArrayList<>();

    /**
     * Initial selection from the "checkList" extra, or null when the extra is absent; it only
     * seeds the first adapter, and later selection lives in the adapter.
     */
    private ArrayList<Location> checkList = new ArrayList<>();

    /**
     * Push alarm whose id keys the location fetch; when null, refresh() does nothing and the
     * seeded list stays.
     */
    private PushAlarm item;

    /**
     * Read from the "requestCode" extra, defaulting to 0.
     */
    private int requestCode = 0;

    /**
     * Wires the views and listeners, seeds the list from the incoming selection, then starts the
     * server fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();

        requestCode = intent.getIntExtra("requestCode", 0);

        // Unchecked casts from Serializable extras; each is null if the caller did not put that
        // extra.
        checkList = (ArrayList<Location>) intent.getSerializableExtra("checkList");
        itemList = (ArrayList<Location>) intent.getSerializableExtra("itemList");
        item = (PushAlarm) intent.getSerializableExtra("item");

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        /* SwipeRefreshLayout */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is off, so the spinner only appears when refresh() turns it on.
        swipeRefreshLayout.setEnabled(false);

        view_checkbox = findViewById(R.id.view_checkbox);
        view_checkbox.setOnClickListener(this);

        cb_check_all = (AppCompatCheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);

        list = (ListView) findViewById(android.R.id.list);
        // Touching the list hides the keyboard through onTouch.
        list.setOnTouchListener(this);

        btn_seleted = (AppCompatButton) findViewById(R.id.btn_seleted);
        btn_seleted.setOnClickListener(this);

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_seleted_count = (TextView) findViewById(R.id.tv_seleted_count);

        KeyboardUtil.show(mContext, et_search);

        // An empty adapter is still set so that getCheckList, checkAll and OnSelectedLocation,
        // which cast the adapter, have one to work on.
        if(checkList == null) {
            SelectLocationAdapter adapter = new SelectLocationAdapter(mContext, new ArrayList<Location>());
            list.setAdapter(adapter);

        } else {
            //초기세팅
            SelectLocationAdapter adapter = new SelectLocationAdapter(mContext, checkList);
            list.setAdapter(adapter);

            //선택한 위치 카운트
            checkList(checkList.size(), 0);
        }

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Clears the search, starts the async fetch and shows the spinner; onGetPushAlarmLocationList
     * stops it.
     */
    public void refresh() {
        if(item == null) return;

        et_search.setText("");

        new GetPushAlarmLocationListTask(mContext, item.getId(), this).execute();

        // setRefreshing is posted to the view's message queue so it runs after the current layout
        // pass.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Every fetched location is marked checked, so the server list replaces the seeded selection.
     * A null list leaves all views as they were and only stops the spinner. An empty list clears
     * the count badge and check-all but keeps the old adapter.
     */
    @Override
    public void onGetPushAlarmLocationList(ArrayList<Location> a_list) {
        if(a_list != null) {
            for(int i = 0; i < a_list.size(); i++) {
                a_list.get(i).setCheck(true);
            }

            boolean isAllChecked = a_list.size() > 0;
            cb_check_all.setChecked(isAllChecked);

            if(a_list.size() > 0) {
                tv_seleted_count.setText(String.valueOf(a_list.size()));
                tv_seleted_count.setVisibility(View.VISIBLE);
            } else {
                tv_seleted_count.setText(String.valueOf(0));
                tv_seleted_count.setVisibility(View.GONE);
            }

            if (a_list != null && a_list.size() > 0) {
                SelectLocationAdapter adapter = new SelectLocationAdapter(mContext, a_list);
                // Reapplies any search text typed while the fetch was running.
                adapter.setSearchText(et_search.getText().toString());
                list.setAdapter(adapter);
                // The count comes from the adapter, so it is the number of rows left after the
                // search filter.
                tv_count.setText(getString(R.string.beacon_count, adapter.getCount()));

            } else {
                tv_count.setText(getString(R.string.beacon_count, 0));
            }
        }

        // Runs whether or not the fetch returned a list, so the spinner never stays on.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            /* 홈버튼 */
            case android.R.id.home:
                finish();
                break;

            // The picked place comes back through OnSelectedLocation.
            case R.id.action_add:
                new SelectMapDialog(this, this).show(getSupportFragmentManager(), "picker_address_map");
                break;

            // Returns the adapter's checked rows under "checkList" with RESULT_OK.
            case R.id.action_complete:
                ArrayList<Location> checkList = getCheckList();

                Intent intent = new Intent();
                intent.putExtra("checkList", checkList);

                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The wider row area forwards to the checkbox; performClick toggles it and then
            // triggers the cb_check_all branch below.
            case R.id.view_checkbox:
                cb_check_all.performClick();
                break;

            // isChecked already holds the new state that the click just toggled.
            case R.id.cb_check_all:
                checkAll(cb_check_all.isChecked());
                break;

            // Opens a dialog of the checked rows, or shows a toast when none are checked.
            case R.id.btn_seleted:
                ArrayList<Location> checkList = getCheckList();
                if(checkList.size() > 0) {
                    new SelectedLocationDialog(mContext, checkList, getString(R.string.selected_location)).show(getSupportFragmentManager(), "selected_location");
                } else {
                    ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                }
                break;

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns false so the list still scrolls and receives clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtil.hide(mContext, et_search);
        return false;
    }


    /**
     * Passes the current text to the adapter as its filter, sets the subtitle to show that a
     * search is active, and updates the row count.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(list.getAdapter() == null) return;

        /* 검색 글자 */
        String searchText = et_search.getText().toString();

        /* 리스트에 필터링할 글자 보냄 */
        ((SelectLocationAdapter) list.getAdapter()).setSearchText(searchText);

        if("".equals(searchText)) {
            getSupportActionBar().setSubtitle("");
        } else {
            getSupportActionBar().setSubtitle(R.string.search);
        }

        tv_count.setText(getString(R.string.beacon_count, ((SelectLocationAdapter) list.getAdapter()).getCount()));
    }


    /**
     * 위치 전체 선택 & 선택 해제
     * @param checked
     */
    public void checkAll(boolean checked) {
        ((SelectLocationAdapter) list.getAdapter()).checkAll(checked);
    }

    /**
     * 선택된 위치 개수 표시
     * @param count
     */
    public void checkList(int count, int allCount) {
        /* 선택한 위치 카운트 */
        if(count > 0) {
            tv_seleted_count.setText(String.valueOf(count));
            tv_seleted_count.setVisibility(View.VISIBLE);
        } else {
            tv_seleted_count.setText(String.valueOf(count));
            tv_seleted_count.setVisibility(View.GONE);
        }

        // Check-all is on only when the ListView's row count equals the checked count, e.g. 5 rows
        // with 5 checked.
        cb_check_all.setChecked(list.getCount() == count);
    }

    /**
     * 선택한 위치 삭제
     * @param item
     */
    public void deleteSeleted(Location item) {
        ((SelectLocationAdapter) list.getAdapter()).check(item, false);
    }

    /**
     * Reads the checked rows from the adapter; it relies on onCreate having always set one.
     */
    public ArrayList<Location> getCheckList() {
        ArrayList<Location> list = new ArrayList<Location>();

        list = ((SelectLocationAdapter) this.list.getAdapter()).getCheckItems();

        return list;
    }

    /**
     * Turns a place picked on the map into a checked Location and appends it to the list.
     */
    @Override
    public void OnSelectedLocation(String address, LatLng latLng, Bitmap image) {
        Location item = new Location();
        item.setAddress(address);
        item.setLatitude(latLng.latitude);
        item.setLongitude(latLng.longitude);
        item.setCheck(true);

        // With no adapter yet, a new one is built around this single row.
        if(list.getAdapter() == null) {
            ArrayList<Location> a_list = new ArrayList<>();
            a_list.add(item);

            SelectLocationAdapter adapter = new SelectLocationAdapter(mContext, a_list);
            list.setAdapter(adapter);
        } else {
            ((SelectLocationAdapter) list.getAdapter()).add(item);
            ((SelectLocationAdapter) list.getAdapter()).checkCount();
        }
    }
}
