/*
 * Hands SelectedListDialog a SelectedLocationAdapter over the given places and this dialog, with
 * the title passed to the base. The base calls createAdapter when building its view, which is why
 * the context and list are kept as fields.
 */
package com.evdezo.btalk.dialog;

import android.content.Context;
import android.widget.ListAdapter;

import com.evdezo.btalk.adapter.SelectedLocationAdapter;
import com.evdezo.btalk.model.Location;

import java.util.ArrayList;

/**
 * The places picked on SelectLocationActivity (the context), each with a delete button.
 */
public class SelectedLocationDialog extends SelectedListDialog {

    private Context context;
    private ArrayList<Location> list;

    public SelectedLocationDialog(Context context, ArrayList<Location> list, String title) {
        super(title);
        this.context = context;
        this.list = list;
    }

    @Override
    protected ListAdapter createAdapter() {
        // This dialog goes to the adapter as the base class requires, for closing after the last
        // removal.
        return new SelectedLocationAdapter(context, list, this);
    }
}
