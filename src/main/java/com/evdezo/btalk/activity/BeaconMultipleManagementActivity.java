package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.BeaconMultipleManagementAdapter;
import com.evdezo.btalk.asyncTask.DelBeaconTask;
import com.evdezo.btalk.asyncTask.GetBeaconListTask;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Checks several beacons (search, check all) and deletes them together; finishes with RESULT_OK.
 */
public class BeaconMultipleManagementActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher,
        GetBeaconListTask.IGetBeaconListListener {

    private ListView list;
    private EditText et_search;
    private AppCompatCheckBox cb_check_all;
    private TextView tv_count, tv_seleted_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_beacon);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        findViewById(R.id.swipeRefreshLayout).setEnabled(false);
        findViewById(R.id.view_checkbox).setOnClickListener(this);
        cb_check_all = (AppCompatCheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_seleted_count = (TextView) findViewById(R.id.tv_seleted_count);
        findViewById(R.id.btn_seleted).setVisibility(View.GONE);

        new GetBeaconListTask(this, "N", "", this).execute();
    }

    @Override
    public void onGetBeaconList(ArrayList<Beacon> result) {
        if (result == null) result = new ArrayList<>();
        BeaconMultipleManagementAdapter adapter = new BeaconMultipleManagementAdapter(this, result);
        adapter.setSearchText(et_search.getText().toString());
        list.setAdapter(adapter);
        tv_count.setText(getString(R.string.beacon_count, adapter.getCount()));
    }

    /** Shows how many beacons are checked; check-all follows whether every row is. */
    public void checkList(int checkSize) {
        tv_seleted_count.setText(String.valueOf(checkSize));
        tv_seleted_count.setVisibility(checkSize > 0 ? View.VISIBLE : View.GONE);
        cb_check_all.setChecked(checkSize > 0 && list.getCount() == checkSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_checkbox:
                cb_check_all.performClick();
                break;
            case R.id.cb_check_all:
                if (list.getAdapter() != null) {
                    ((BeaconMultipleManagementAdapter) list.getAdapter()).checkAll(cb_check_all.isChecked());
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_beacon_multiple_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                StringBuilder ids = new StringBuilder();
                if (list.getAdapter() != null) {
                    for (Beacon b : ((BeaconMultipleManagementAdapter) list.getAdapter()).getCheckItems()) {
                        ids.append(ids.length() > 0 ? "," : "").append(b.getId());
                    }
                }
                if (ids.length() == 0) {
                    ToastUtil.show(this, getString(R.string.no_selected_msg));
                } else {
                    new DelBeaconTask(this, ids.toString()).execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            BeaconMultipleManagementAdapter adapter = (BeaconMultipleManagementAdapter) list.getAdapter();
            adapter.setSearchText(s.toString());
            tv_count.setText(getString(R.string.beacon_count, adapter.getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
