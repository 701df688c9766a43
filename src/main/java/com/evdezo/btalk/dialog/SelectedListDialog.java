package com.evdezo.btalk.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdezo.btalk.R;

/**
 * A titled dialog listing the picked items of a select screen; each row can take its item out.
 */
public abstract class SelectedListDialog extends DialogFragment {

    private String title;

    protected SelectedListDialog(String title) {
        this.title = title;
    }

    /** The rows, built with this dialog so the last removal closes it. */
    protected abstract ListAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(title);

        View view = inflater.inflate(R.layout.dialog_selected, container, false);
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(createAdapter());
        return view;
    }
}
