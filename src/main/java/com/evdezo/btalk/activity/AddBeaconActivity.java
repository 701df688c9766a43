package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddBeaconTask;
import com.evdezo.btalk.asyncTask.DelBeaconTask;
import com.evdezo.btalk.asyncTask.UpdateBeaconTask;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.utils.ToastUtil;

/**
 * Adds a beacon, or with the "item" extra edits or deletes it; the tasks finish with RESULT_OK.
 */
public class AddBeaconActivity extends AppCompatActivity {

    private Beacon item;
    private EditText et_uuid, et_major, et_minor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beacon);

        item = (Beacon) getIntent().getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(item == null ? R.string.add_beacon : R.string.modify_beacon);

        et_uuid = (EditText) findViewById(R.id.et_uuid);
        et_major = (EditText) findViewById(R.id.et_major);
        et_minor = (EditText) findViewById(R.id.et_minor);

        if (item != null) {
            et_uuid.setText(item.getUuid());
            et_major.setText(String.valueOf(item.getMajor()));
            et_minor.setText(String.valueOf(item.getMinor()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_beacon, menu);
        menu.findItem(R.id.action_delete).setVisible(item != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                new DelBeaconTask(this, item).execute();
                break;
            case R.id.action_complete:
                String uuid = et_uuid.getText().toString().trim();
                String major = et_major.getText().toString().trim();
                String minor = et_minor.getText().toString().trim();
                if ("".equals(uuid) || "".equals(major) || "".equals(minor)) {
                    ToastUtil.show(this, getString(R.string.input_beacon_msg));
                    break;
                }
                Beacon beacon = item != null ? item : new Beacon();
                beacon.setUuid(uuid);
                beacon.setMajor(Integer.parseInt(major));
                beacon.setMinor(Integer.parseInt(minor));
                if (item == null) {
                    new AddBeaconTask(this, beacon).execute();
                } else {
                    new UpdateBeaconTask(this, beacon).execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
