/*
 * Hands SelectedListDialog a SelectedBeaconAdapter built over the given beacons and this dialog;
 * the title goes to the base class. The context and list are kept only for createAdapter, which
 * the base calls when building its view.
 */
package com.evdezo.btalk.dialog;

import android.content.Context;
import android.widget.ListAdapter;

import com.evdezo.btalk.adapter.SelectedBeaconAdapter;
import com.evdezo.btalk.model.Beacon;

import java.util.ArrayList;

/**
 * The beacons picked on SelectBeaconActivity (the context), each with a delete button.
 */
public class SelectedBeaconDialog extends SelectedListDialog {

    private Context context;
    private ArrayList<Beacon> list;

    public SelectedBeaconDialog(Context context, ArrayList<Beacon> list, String title) {
        super(title);
        this.context = context;
        this.list = list;
    }

    @Override
    protected ListAdapter createAdapter() {
        // The adapter also gets this dialog, per the base class's contract for closing after the
        // last removal.
        return new SelectedBeaconAdapter(context, list, this);
    }
}
