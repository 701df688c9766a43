/*
 * onCreateDialog inflates an empty list, starts GetAuthorityListTask for the group and user, and
 * returns the AlertDialog at once, titled with the group name. The rows appear only when the task
 * calls OnReceived, which builds the AuthorityAdapter shared with AddAuthorityActivity. Confirm
 * saves through UpdateAuthorityTask whatever the adapter's toSave returns for the user id and
 * group id.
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
import com.evdezo.btalk.asyncTask.GetAuthorityListTask;
import com.evdezo.btalk.asyncTask.UpdateAuthorityTask;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * A group head's roles in one group, toggled as on AddAuthorityActivity and saved on confirm.
 */
public class SettingGroupHeadAuthorityDialog extends DialogFragment implements GetAuthorityListTask.IAuthorityReceivedListener {
    private Context mContext;
    private User user;
    private Group group;
    private ListView list;
    /**
     * Null until roles have been received.
     */
    private AddAuthorityActivity.AuthorityAdapter adapter;

    public SettingGroupHeadAuthorityDialog(Context context, User user, Group group) {
        mContext = context;
        this.user = user;
        this.group = group;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        list = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
        new GetAuthorityListTask(mContext, group, user, this).execute();
        return new AlertDialog.Builder(mContext).setTitle(group.getGroup_nm()).setView(list)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming before the roles arrive, or after a null result, saves
                        // nothing.
                        if (adapter != null) {
                            new UpdateAuthorityTask(mContext, adapter.toSave(user.getId(), group.getId())).execute();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    @Override
    public void OnReceived(ArrayList<Authority> authority) {
        // A null result leaves the list empty.
        if (authority != null) {
            adapter = new AddAuthorityActivity.AuthorityAdapter(mContext, authority);
            list.setAdapter(adapter);
        }
    }
}
