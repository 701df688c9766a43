/*
 * Lets the user pick beacons from a list loaded in the background and sends the picks back to the
 * caller. onCreate reads the beacons picked earlier from the intent, wires the views and calls
 * refresh. refresh clears the search box and starts GetBeaconListTask, which reports back through
 * onGetBeaconList. That callback marks beacons whose id matches an earlier pick, sets the
 * check-all box and both counters, and installs a new SelectBeaconAdapter. Typing filters rows
 * through the adapter's search text, and the complete menu item returns the adapter's checked
 * items as "checkList" with RESULT_OK.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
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

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectBeaconAdapter;
import com.evdezo.btalk.asyncTask.GetBeaconListTask;
import com.evdezo.btalk.dialog.SelectedBeaconDialog;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class SelectBeaconActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, ListView.OnTouchListener, GetBeaconListTask.IGetBeaconListListener {
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView list;

    private EditText et_search;
    private View view_checkbox;
    private AppCompatCheckBox cb_check_all;
    private TextView tv_seleted_count;
    private TextView tv_count;
    private AppCompatButton btn_seleted;
    private int requestCode = 0;

    private ArrayList<Beacon> itemList = new ArrayList<>();
    /**
     * Beacons checked before this screen opened. onCreate replaces this with the intent extra,
     * which is null when the extra is missing, so readers must allow null.
     */
    private ArrayList<Beacon> checkList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_beacon);

        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", 0);
        // Unchecked casts of the intent extras. A missing "checkList" leaves the field null, and
        // onGetBeaconList only matches ids when the list is non-null and non-empty.
        checkList = (ArrayList<Beacon>) intent.getSerializableExtra("checkList");
        itemList = (ArrayList<Beacon>) intent.getSerializableExtra("itemList");

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is turned off, so the layout only shows the spinner for loads that
        // refresh starts itself.
        swipeRefreshLayout.setEnabled(false);

        view_checkbox = findViewById(R.id.view_checkbox);
        view_checkbox.setOnClickListener(this);
        cb_check_all = (AppCompatCheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);

        list = (ListView) findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        btn_seleted = (AppCompatButton) findViewById(R.id.btn_seleted);
        btn_seleted.setOnClickListener(this);

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_seleted_count = (TextView) findViewById(R.id.tv_seleted_count);

        KeyboardUtil.show(mContext, et_search);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        // Clearing the box makes each load start unfiltered. setText also fires onTextChanged,
        // which does nothing until an adapter exists, so the first refresh from onCreate only
        // resets the text.
        et_search.setText("");

        GetBeaconListTask task = new GetBeaconListTask(mContext, "N", "", this);
        task.execute();

        // Posted to the view's message queue instead of being called directly, so the spinner is
        // turned on after the current layout work rather than during onCreate.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onGetBeaconList(ArrayList<Beacon> beaconList) {
        // A null result is treated as an empty list, so the counters below show zero instead of
        // throwing.
        if (beaconList == null) beaconList = new ArrayList<>();
        // cnt counts id matches between loaded and earlier-checked beacons. Example: with 5 loaded
        // beacons and earlier picks matching ids of 2 of them, cnt is 2, the badge shows "2" and
        // check-all stays off. A duplicate id in either list is counted once per pair.
        int cnt = 0;
        if(checkList != null && checkList.size() > 0) {
            for(int i = 0 ; i < beaconList.size() ; i++) {
                for(int j = 0 ; j < checkList.size() ; j++) {
                    if(beaconList.get(i).getId() == checkList.get(j).getId()) {
                        beaconList.get(i).setCheck(true);
                        cnt++;
                    }
                }
            }
        }

        // cnt > 0 keeps check-all off for an empty list, where 0 == 0 would otherwise turn it on.
        if(cnt > 0 && cnt == beaconList.size()) {
            cb_check_all.setChecked(true);
        } else {
            cb_check_all.setChecked(false);
        }

        if(cnt > 0) {
            tv_seleted_count.setText(String.valueOf(cnt));
            tv_seleted_count.setVisibility(View.VISIBLE);
        } else {
            tv_seleted_count.setText(String.valueOf(cnt));
            tv_seleted_count.setVisibility(View.GONE);
        }

        // No adapter is installed for an empty result, so the previous adapter, if any, stays on
        // screen while the count shows 0.
        if (beaconList != null && beaconList.size() > 0) {
            SelectBeaconAdapter adapter = new SelectBeaconAdapter(mContext, beaconList);
            // Text typed while the load was running is applied to the new adapter at once, so rows
            // and count match the search box.
            adapter.setSearchText(et_search.getText().toString());
            list.setAdapter(adapter);

            tv_count.setText(getString(R.string.beacon_count, adapter.getCount()));
        } else {
            tv_count.setText(getString(R.string.beacon_count, 0));
        }

        // Stopped through the same queue that started it in refresh, so the stop runs on the UI
        // thread after the posted start.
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
        getMenuInflater().inflate(R.menu.menu_select_beacon, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // getCheckList returns an empty list when no adapter was ever set, so the caller
            // always receives a non-null "checkList".
            case R.id.action_complete:
                ArrayList<Beacon> list = getCheckList();

                Intent intent = new Intent();
                intent.putExtra("checkList", list);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

        // Handled items still fall through to the superclass, and its return value is passed on.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_seleted:
                ArrayList<Beacon> list = getCheckList();
                // An empty selection shows a toast instead of opening the dialog.
                if (list.size() > 0) {
                    SelectedBeaconDialog dialog = new SelectedBeaconDialog(mContext, list, getString(R.string.selected_beacon));
                    dialog.show(getSupportFragmentManager(), "selected_beacon");
                } else {
                    ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                }
                break;
            case R.id.view_checkbox:
                // performClick toggles the box and then calls its click listener, so the whole row
                // lands in the cb_check_all case with the new checked state.
                cb_check_all.performClick();
                break;
            case R.id.cb_check_all:
                boolean isChecked = cb_check_all.isChecked();
                checkAll(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        KeyboardUtil.hide(mContext, et_search);
        // Returning false leaves the touch to the ListView, so scrolling and row taps still work
        // after the keyboard closes.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Search changes are ignored until a non-empty load has installed an adapter.
        if(list.getAdapter() != null) {
            String searchText = et_search.getText().toString();

            SelectBeaconAdapter selectBeaconAdapter = (SelectBeaconAdapter) list.getAdapter();
            selectBeaconAdapter.setSearchText(searchText);

            if ("".equals(searchText)) {
                getSupportActionBar().setSubtitle("");
            } else {
                getSupportActionBar().setSubtitle(R.string.search);
            }

            // Read after setSearchText so the count reflects only the rows that pass the filter.
            int count2 = ((SelectBeaconAdapter) list.getAdapter()).getCount();
            tv_count.setText(getString(R.string.beacon_count, count2));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Does nothing when no adapter is set.
     */
    public void checkAll(boolean checked) {
        SelectBeaconAdapter adapter = ((SelectBeaconAdapter) list.getAdapter());
        if (adapter != null) adapter.checkAll(checked);
    }

    /**
     * Syncs the badge and check-all box to a checked count. Example: with 3 visible rows, 3
     * checked turns check-all on and 2 turns it off. list.getCount() gives the rows currently in
     * the ListView, so with no adapter and checkSize 0 check-all is turned on.
     */
    public void checkList(int checkSize, int pos) {
        if(checkSize > 0) {
            tv_seleted_count.setText(String.valueOf(checkSize));
            tv_seleted_count.setVisibility(View.VISIBLE);
        } else {
            tv_seleted_count.setText(String.valueOf(checkSize));
            tv_seleted_count.setVisibility(View.GONE);
        }

        if(list.getCount() == checkSize)  cb_check_all.setChecked(true);
        else cb_check_all.setChecked(false);
    }

    /**
     * Requires an adapter, because the cast result is used without a null check.
     */
    public void deleteSeleted(Beacon beacon) {
        ((SelectBeaconAdapter) list.getAdapter()).check(beacon, false);
    }

    public ArrayList<Beacon> getCheckList() {
        // Starts empty, so callers always get a non-null list.
        ArrayList<Beacon> list = new ArrayList<>();
        // no adapter is set when the beacon list came back empty
        if(this.list.getAdapter() != null) list = ((SelectBeaconAdapter) this.list.getAdapter()).getCheckItems();
        return list;
    }

}
