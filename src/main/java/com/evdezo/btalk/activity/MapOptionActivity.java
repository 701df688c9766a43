package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.GetMapOptionTask;
import com.evdezo.btalk.asyncTask.SaveMapOptionTask;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Mapoption;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.utils.ToastUtil;

/**
 * Map options of a chatting room (extra "item"), or of all rooms without it: whether my place is
 * open (all_type 1) or closed (0), and whether the map shows me and the others. Saving returns
 * RESULT_OK.
 */
public class MapOptionActivity extends AppCompatActivity implements View.OnClickListener,
        GetMapOptionTask.IGetMapOption, SaveMapOptionTask.ISaveMapOption {

    private ChattingRoom item;
    private RadioGroup rg_all_type;
    private CheckBox cb_me_view_fl;
    private CheckBox cb_you_view_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_option);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        item = (ChattingRoom) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(R.string.map_option);
        if (item != null) {
            getSupportActionBar().setSubtitle(item.getTitle());
        }

        rg_all_type = (RadioGroup) findViewById(R.id.rg_all_type);
        cb_me_view_fl = (CheckBox) findViewById(R.id.cb_me_view_fl);
        cb_you_view_fl = (CheckBox) findViewById(R.id.cb_you_view_fl);
        findViewById(R.id.btn_save).setOnClickListener(this);

        new GetMapOptionTask(this, MainApplication.mUser.getId(), item != null ? item.getId() : 0, this).execute();
    }

    @Override
    public void onGetMapOption(Mapoption mapoption) {
        if (mapoption == null) {
            mapoption = new Mapoption();
            mapoption.setAll_type(1);
            mapoption.setMe_view_fl("Y");
            mapoption.setYou_view_fl("Y");
        }
        rg_all_type.check(mapoption.getAll_type() == 0 ? R.id.rb_all_type_0 : R.id.rb_all_type_1);
        cb_me_view_fl.setChecked("Y".equals(mapoption.getMe_view_fl()));
        cb_you_view_fl.setChecked("Y".equals(mapoption.getYou_view_fl()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            Mapoption mapoption = new Mapoption();
            if (item != null) {
                mapoption.setChattingroom_id(item.getId());
            }
            mapoption.setAll_type(rg_all_type.getCheckedRadioButtonId() == R.id.rb_all_type_0 ? 0 : 1);
            mapoption.setMe_view_fl(cb_me_view_fl.isChecked() ? "Y" : "N");
            mapoption.setYou_view_fl(cb_you_view_fl.isChecked() ? "Y" : "N");
            new SaveMapOptionTask(this, mapoption, this).execute();
        }
    }

    @Override
    public void onSaveMapOption(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(this, getString(R.string.save_fail_msg));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
