/*
 * Same construction as the single-choice dialog, plus a confirm button. Check marks live on the
 * Group objects in the caller's own list, so they stay set after the dialog closes. Cancel has no
 * listener: it neither reports nor resets the marks. Confirm gathers the checked groups and passes
 * them to the listener.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectGroupMultipleAdapter;
import com.evdezo.btalk.model.Group;

import java.util.ArrayList;

/**
 * The checkbox twin of SelectGroupDialog: rows check and uncheck their groups (Group.isCheck);
 * confirming hands the checked groups to the listener.
 */
public class SelectGroupMultipleDialog extends DialogFragment {
    private FragmentActivity activity;
    private ArrayList<Group> groups;
    private String title;
    private boolean isHeader;
    /**
     * Receives the checked groups only on confirm.
     */
    private ISelectGroupMultipleListener listener;

    public interface ISelectGroupMultipleListener {
        void onSelectedGroups(ArrayList<Group> groups);
    }

    public SelectGroupMultipleDialog(FragmentActivity activity, ArrayList<Group> groups, String title, boolean isHeader, ISelectGroupMultipleListener listener) {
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
        list.setAdapter(new SelectGroupMultipleAdapter(activity, this, groups));
        return new AlertDialog.Builder(activity).setTitle(title).setView(list)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Group> checked = new ArrayList<>();
                        // Keeps list order. With nothing checked, the listener is still called,
                        // with an empty list.
                        for (Group g : groups) if (g.isCheck()) checked.add(g);
                        listener.onSelectedGroups(checked);
                    }
                }).create();
    }

    /**
     * Exposed for the adapter, which is handed this dialog.
     */
    public boolean isHeader() {
        return isHeader;
    }
}
