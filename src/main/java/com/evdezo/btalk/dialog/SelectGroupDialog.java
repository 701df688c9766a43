/*
 * Keeps the activity, groups, title, header flag and listener from the constructor. onCreateDialog
 * wraps a ListView with a SelectGroupAdapter in an AlertDialog that has only a cancel button. The
 * adapter is handed this dialog, and the public isHeader and onSelectedGroup are the hooks
 * available to it. Picking a group passes it to the listener first, then closes.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectGroupAdapter;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.myInterface.ISelectGroupListener;

import java.util.ArrayList;

/**
 * Lists groups under a title; a tap hands the group to the listener and closes the dialog.
 * With isHeader the rows are headed by the initial of their group name.
 */
public class SelectGroupDialog extends DialogFragment {
    private FragmentActivity activity;
    private ArrayList<Group> groups;
    private String title;
    private boolean isHeader;
    private ISelectGroupListener listener;

    public SelectGroupDialog(FragmentActivity activity, ArrayList<Group> groups, String title, boolean isHeader, ISelectGroupListener listener) {
        this.activity = activity;
        this.groups = groups;
        this.title = title;
        this.isHeader = isHeader;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = new ListView(activity);
        list.setAdapter(new SelectGroupAdapter(activity, this, groups));
        // The cancel button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(activity).setTitle(title).setView(list)
                .setNegativeButton(R.string.cancel, null).create();
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void onSelectedGroup(Group group) {
        listener.onSelectedGroup(group);
        // Dismissed after the listener call, so the listener runs while the dialog is still
        // showing.
        dismiss();
    }
}
