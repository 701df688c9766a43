package com.evdezo.btalk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddGroupTask;
import com.evdezo.btalk.asyncTask.GetGroupTreeListTask;
import com.evdezo.btalk.asyncTask.UpdateGroupTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myInterface.ISelectGroupListener;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Adds a group ("item" null) or edits "item": name, description, use flag, parent (chosen from the
 * group tree) and members (chosen on SelectFriendActivity). The tasks close the screen with
 * RESULT_OK on success.
 */
public class AddGroupActivity extends AppCompatActivity implements View.OnClickListener, ISelectGroupListener,
        GetGroupTreeListTask.IGroupTreeReceivedListener {
    private EditText et_group_nm, et_group_desc;
    private CheckBox cb_use_fl;
    private TextView tv_parent_group, tv_members;
    private Group item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_group_nm = (EditText) findViewById(R.id.et_group_nm);
        et_group_desc = (EditText) findViewById(R.id.et_group_desc);
        cb_use_fl = (CheckBox) findViewById(R.id.cb_use_fl);
        tv_parent_group = (TextView) findViewById(R.id.tv_parent_group);
        tv_parent_group.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        Group parentItem = (Group) getIntent().getSerializableExtra("parentItem");
        item = (Group) getIntent().getSerializableExtra("item");
        if (item == null) {
            getSupportActionBar().setTitle(R.string.add_group);
            item = new Group();
            item.setUse_fl("Y");
            if (parentItem != null) {
                onSelectedGroup(parentItem);
            }
        } else {
            getSupportActionBar().setTitle(R.string.modify_group);
            et_group_nm.setText(item.getGroup_nm());
            et_group_desc.setText(item.getGroup_desc());
            cb_use_fl.setChecked(!"N".equals(item.getUse_fl()));
            tv_parent_group.setText(item.getParent_group_nm());
        }
        tv_members = (TextView) findViewById(R.id.tv_members);
        tv_members.setOnClickListener(this);
        tv_members.setText(item.getNicknames());
    }

    /** The members picked on SelectFriendActivity become the group's user_ids. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_SELECT_GROUP_MEMBER && resultCode == RESULT_OK) {
            StringBuilder ids = new StringBuilder(), nicknames = new StringBuilder();
            for (User u : (ArrayList<User>) data.getSerializableExtra("checkList")) {
                ids.append(ids.length() > 0 ? "," : "").append(u.getId());
                nicknames.append(nicknames.length() > 0 ? "," : "").append(u.getNickname());
            }
            item.setUser_ids(ids.toString());
            item.setNicknames(nicknames.toString());
            tv_members.setText(item.getNicknames());
        }
    }

    @Override
    public void onSelectedGroup(Group group) {
        item.setParent_id(group == null ? 0 : group.getId());
        tv_parent_group.setText(group == null ? "" : group.getGroup_nm());
    }

    /** The groups this one may hang under, depth first; the server leaves this group's own subtree out. */
    @Override
    public void OnReceivedGroup(final ArrayList<Group> groupTreeList) {
        if (groupTreeList == null) {
            return;
        }
        String[] names = new String[groupTreeList.size() + 1];
        names[0] = getString(R.string.no_input);
        for (int i = 0; i < groupTreeList.size(); i++) {
            StringBuilder indent = new StringBuilder();
            for (long l = 0; l < groupTreeList.get(i).getLevel(); l++) {
                indent.append("    ");
            }
            names[i + 1] = indent + groupTreeList.get(i).getGroup_nm();
        }
        new AlertDialog.Builder(this).setTitle(R.string.parent_group).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelectedGroup(which == 0 ? null : groupTreeList.get(which - 1));
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_parent_group:
                Group hData = new Group();
                hData.setDel_fl("N");
                hData.setId(item.getId());
                new GetGroupTreeListTask(this, hData, this).execute();
                break;
            case R.id.tv_members:
                ArrayList<User> checkList = new ArrayList<>();
                String[] ids = item.getUser_ids() == null ? new String[0] : item.getUser_ids().split(",");
                String[] nicknames = item.getNicknames() == null ? new String[0] : item.getNicknames().split(",");
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].trim().equals("")) continue;
                    User u = new User();
                    u.setId(Long.parseLong(ids[i].trim()));
                    u.setNickname(i < nicknames.length ? nicknames[i] : "");
                    checkList.add(u);
                }
                Intent intent = new Intent(this, SelectFriendActivity.class);
                intent.putExtra("requestCode", StaticValues.GO_SELECT_GROUP_MEMBER);
                intent.putExtra("group", item);
                intent.putExtra("checkList", checkList);
                startActivityForResult(intent, StaticValues.GO_SELECT_GROUP_MEMBER);
                break;
            case R.id.btn_save:
                if (et_group_nm.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, getString(R.string.input_group_nm_msg));
                    break;
                }
                item.setGroup_nm(et_group_nm.getText().toString().trim());
                item.setGroup_desc(et_group_desc.getText().toString());
                item.setUse_fl(cb_use_fl.isChecked() ? "Y" : "N");
                if (item.getId() > 0) {
                    new UpdateGroupTask(this, item).execute();
                } else {
                    new AddGroupTask(this, item).execute();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
