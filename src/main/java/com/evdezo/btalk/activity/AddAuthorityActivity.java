package com.evdezo.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.GetAuthorityListTask;
import com.evdezo.btalk.asyncTask.UpdateAuthorityTask;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * The roles of user "item" in "group", each with its statuses (C create, R read, U update,
 * D delete) to toggle, saved at once.
 */
public class AddAuthorityActivity extends AppCompatActivity implements GetAuthorityListTask.IAuthorityReceivedListener, View.OnClickListener {
    private Group group;
    private User item;
    private ListView list;
    private AuthorityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_authority);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.authority_management);

        group = (Group) getIntent().getSerializableExtra("group");
        if (group == null) {
            group = new Group();
        }
        item = (User) getIntent().getSerializableExtra("item");
        getSupportActionBar().setSubtitle(item.getNickname() + " / " + group.getGroup_nm());

        list = (ListView) findViewById(android.R.id.list);
        findViewById(R.id.btn_save).setOnClickListener(this);
        new GetAuthorityListTask(this, group, item, this).execute();
    }

    @Override
    public void OnReceived(ArrayList<Authority> authority) {
        if (authority != null) {
            adapter = new AuthorityAdapter(this, authority);
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (adapter != null) {
            new UpdateAuthorityTask(this, adapter.toSave(item.getId(), group.getId())).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** A role per row with a check box per status; SettingGroupHeadAuthorityDialog shows the same rows. */
    public static class AuthorityAdapter extends ArrayAdapter<Authority> {
        private static final String STATUS = "CRUD";
        private static final int[] BOXES = {R.id.cb_c, R.id.cb_r, R.id.cb_u, R.id.cb_d};

        public AuthorityAdapter(Context context, ArrayList<Authority> items) {
            super(context, R.layout.adapter_authority, items);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.adapter_authority, parent, false);
            }
            final Authority a = getItem(position);
            ((TextView) v.findViewById(R.id.tv_authority_nm)).setText(a.getAuthority_nm());
            for (int i = 0; i < BOXES.length; i++) {
                final String st = String.valueOf(STATUS.charAt(i));
                CheckBox box = (CheckBox) v.findViewById(BOXES[i]);
                box.setOnCheckedChangeListener(null);
                box.setChecked(a.getAuthority_st() != null && a.getAuthority_st().contains(st));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        String now = a.getAuthority_st() == null ? "" : a.getAuthority_st().replace(st, "");
                        StringBuilder sb = new StringBuilder();
                        for (char c : STATUS.toCharArray()) {
                            if (now.indexOf(c) >= 0 || checked && st.charAt(0) == c) sb.append(c);
                        }
                        a.setAuthority_st(sb.toString());
                    }
                });
            }
            return v;
        }

        /** Every role of the user in the group, ids and statuses by comma in the same order. */
        public Authority toSave(long userId, long groupId) {
            StringBuilder ids = new StringBuilder(), sts = new StringBuilder();
            for (int i = 0; i < getCount(); i++) {
                ids.append(i > 0 ? "," : "").append(getItem(i).getAuthority_id());
                sts.append(i > 0 ? "," : "").append(getItem(i).getAuthority_st() == null ? "" : getItem(i).getAuthority_st());
            }
            Authority a = new Authority();
            a.setUser_id(userId);
            a.setGroup_id(groupId);
            a.setAuthority_ids(ids.toString());
            a.setAuthority_sts(sts.toString());
            return a;
        }
    }
}
