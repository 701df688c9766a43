/*
 * Loads in two stages, then compares on confirm. onCreateDialog binds the adapter to the groups
 * field and starts GetGroupListTask. OnReceived appends the groups and then requests the user's
 * roles. check() records in heads each group id with a non-empty role status and marks the groups
 * to match. heads thus holds the loaded state. On confirm, only groups whose check mark differs
 * from heads get their roles read again, rewritten and saved by Head.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddAuthorityActivity;
import com.evdezo.btalk.adapter.SettingGroupHeadAdapter;
import com.evdezo.btalk.asyncTask.GetAuthorityListTask;
import com.evdezo.btalk.asyncTask.GetGroupListTask;
import com.evdezo.btalk.asyncTask.UpdateAuthorityTask;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * The groups a user heads, checked: a head holds roles in the group. Confirming gives a newly
 * checked group every administration role in full, and takes all roles of an unchecked one.
 */
public class SettingGroupHeadDialog extends DialogFragment implements GetGroupListTask.IGroupReceivedListener {
    private Context mContext;
    private User user;
    /**
     * The adapter is built over this same list, so groups added in OnReceived show after
     * notifyDataSetChanged.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    /**
     * Group ids where the user held a role at load time, without duplicates; the baseline that
     * confirm compares against.
     */
    private ArrayList<Long> heads = new ArrayList<>();
    private SettingGroupHeadAdapter adapter;

    public SettingGroupHeadDialog(Context context, User user) {
        mContext = context;
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
        adapter = new SettingGroupHeadAdapter(mContext, this, groups);
        list.setAdapter(adapter);
        // Both arguments are passed as given.
        new GetGroupListTask(mContext, "N", "", this).execute();
        return new AlertDialog.Builder(mContext).setTitle(user.getNickname()).setView(list)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Group g : adapter.getItems()) {
                            // Example: group 7 is in heads but now unchecked, so false != true and
                            // its roles are cleared. An untouched group sends no request.
                            if (g.isCheck() != heads.contains(g.getId())) {
                                new GetAuthorityListTask(mContext, g, user, new Head(g)).execute();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    @Override
    public void OnReceived(ArrayList<Group> groupList) {
        if (groupList != null) {
            groups.addAll(groupList);
            // Roles are requested only once groups have arrived, so check() has groups to mark. A
            // blank Group is passed here, not a specific one.
            new GetAuthorityListTask(mContext, new Group(), user, new GetAuthorityListTask.IAuthorityReceivedListener() {
                @Override
                public void OnReceived(ArrayList<Authority> authority) {
                    check(authority);
                }
            }).execute();
        }
    }

    /** The user's roles in every group: a group where any role has a status is headed. */
    private void check(ArrayList<Authority> authority) {
        if (authority != null) {
            for (Authority a : authority) {
                // A null or empty status does not count as holding a role; the contains check
                // keeps heads free of duplicates.
                if (a.getAuthority_st() != null && !a.getAuthority_st().equals("") && !heads.contains(a.getGroup_id())) {
                    heads.add(a.getGroup_id());
                }
            }
        }
        // Every group is set explicitly, so groups absent from heads end up unchecked.
        for (Group g : groups) {
            g.setCheck(heads.contains(g.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    /** Saves the roles of one group once they have been read. */
    private class Head implements GetAuthorityListTask.IAuthorityReceivedListener {
        private final Group group;

        Head(Group group) {
            this.group = group;
        }

        @Override
        public void OnReceived(ArrayList<Authority> authority) {
            if (authority == null) {
                return;
            }
            // The check mark is read when the roles arrive, not when confirm was pressed.
            for (Authority a : authority) {
                // Example: for a checked group, a role of type "ADMIN" becomes "CRUD" and any
                // other type becomes ""; for an unchecked group, every role becomes "".
                a.setAuthority_st(group.isCheck() && "ADMIN".equals(a.getAuthority_type()) ? "CRUD" : "");
            }
            // A new AuthorityAdapter is created only for its toSave conversion; it is never shown.
            new UpdateAuthorityTask(mContext, new AddAuthorityActivity.AuthorityAdapter(mContext, authority)
                    .toSave(user.getId(), group.getId())).execute();
        }
    }
}
