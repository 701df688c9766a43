package com.evdezo.btalk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddUserTask;
import com.evdezo.btalk.asyncTask.GetRankListTask;
import com.evdezo.btalk.asyncTask.UpdateUserTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myInterface.ISelectRankListener;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Adds a member (name, phone, rank) to the company and, when a "group" is given, to that group.
 * With an "item" it edits that member through UpdateUserTask.
 */
public class AddMemberActivity extends AppCompatActivity implements View.OnClickListener, ISelectRankListener,
        GetRankListTask.IRankReceivedListener, AddUserTask.OnAddUserListener, UpdateUserTask.IUpdateUser {
    private Group group;
    private User item;
    private EditText et_user_nm, et_phone;
    private TextView tv_rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        group = (Group) getIntent().getSerializableExtra("group");
        item = (User) getIntent().getSerializableExtra("item");

        et_user_nm = (EditText) findViewById(R.id.et_user_nm);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_rank.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        if (item == null) {
            getSupportActionBar().setTitle(R.string.add_member);
            item = new User();
            item.setLunar_fl("N");
            item.setBirthday_ymd("");
        } else {
            getSupportActionBar().setTitle(R.string.modify_member);
            et_user_nm.setText(item.getUser_nm() != null ? item.getUser_nm() : item.getNickname());
            et_phone.setText(item.getPhone());
            tv_rank.setText(item.getRank_nm());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rank:
                new GetRankListTask(this, this).execute();
                break;
            case R.id.btn_save:
                if (et_user_nm.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, getString(R.string.input_name_msg));
                    break;
                }
                item.setUser_nm(et_user_nm.getText().toString().trim());
                item.setPhone(et_phone.getText().toString().trim());
                if (group != null) {
                    item.setGroup_ids(String.valueOf(group.getId()));
                }
                if (item.getId() > 0) {
                    new UpdateUserTask(this, item, this).execute();
                } else {
                    new AddUserTask(this, item, this).execute();
                }
                break;
        }
    }

    @Override
    public void OnReceived(final ArrayList<Rank> result) {
        if (result == null) {
            return;
        }
        String[] names = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            names[i] = result.get(i).getRank_nm();
        }
        new AlertDialog.Builder(this).setTitle(R.string.select_rank).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelected(result.get(which));
            }
        }).show();
    }

    @Override
    public void onSelected(Rank rank) {
        item.setRank_id(rank.getId());
        tv_rank.setText(rank.getRank_nm());
    }

    @Override
    public void onAddUser(RequestResult result, User requestUser) {
        ToastUtil.showSaved(this, result, R.string.add_success_msg, R.string.add_fail_msg);
    }

    @Override
    public void onUpdateUser(RequestResult result, User user) {
        ToastUtil.showSaved(this, result, R.string.update_success_msg, R.string.update_fail_msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
