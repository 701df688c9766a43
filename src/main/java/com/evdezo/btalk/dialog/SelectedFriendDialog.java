/*
 * Wraps a ListView with a SelectedFriendAdapter in an AlertDialog with a close button. The adapter
 * receives the items and this dialog. With the no-argument constructor the context is null and the
 * title unset, so onCreateDialog takes the hosting activity as the context.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectedFriendAdapter;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;

/**
 * Lists the users picked in SelectFriendActivity (which must be the context); each row's delete
 * button unchecks that user there.
 */
public class SelectedFriendDialog extends DialogFragment {
    private Context mContext;
    /**
     * Starts empty, so the adapter gets a list even when the no-argument constructor is used.
     */
    private ArrayList<User> items = new ArrayList<>();
    private String title;

    public SelectedFriendDialog() {
    }

    public SelectedFriendDialog(Context context, ArrayList<User> items, String title) {
        this.mContext = context;
        this.items = items;
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mContext == null) {
            // Fallback for a dialog created without a context.
            mContext = getActivity();
        }
        ListView list = new ListView(mContext);
        list.setAdapter(new SelectedFriendAdapter(mContext, items, this));

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setView(list);
        // The close button has no listener; it only dismisses.
        builder.setNegativeButton(R.string.close, null);
        return builder.create();
    }
}
