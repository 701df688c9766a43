/*
 * Lists selected beacons by UUID, major and minor, each with a delete button. A delete first hands
 * the beacon to the hosting SelectBeaconActivity, then removes the row from the shared list and
 * refreshes. When the list becomes empty, the dialog that owns this adapter is dismissed. The
 * context must be a SelectBeaconActivity, or the cast in the click handler fails.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.SelectBeaconActivity;
import com.evdezo.btalk.dialog.SelectedBeaconDialog;
import com.evdezo.btalk.model.Beacon;

import java.util.ArrayList;

public class SelectedBeaconAdapter extends ArrayAdapter<Beacon> {
    /**
     * This is the list passed in by the caller, so removals here change the caller's list as well.
     */
    private ArrayList<Beacon> items = new ArrayList<>();

    private SelectedBeaconDialog selectedBeaconDialog;

    public SelectedBeaconAdapter(Context mContext, ArrayList<Beacon> items, SelectedBeaconDialog selectedBeaconDialog) {
        super(mContext, R.layout.adapter_selected_beacon, items);
        this.items = items;
        this.selectedBeaconDialog = selectedBeaconDialog;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_selected_beacon, parent, false);
        }

        TextView tv_uuid = (TextView) convertView.findViewById(R.id.tv_uuid);
        TextView tv_major = (TextView) convertView.findViewById(R.id.tv_major);
        TextView tv_minor = (TextView) convertView.findViewById(R.id.tv_minor);
        Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);

        tv_uuid.setText(getItem(position).getUuid());
        // The numbers are converted to text because an int passed straight to setText would be
        // read as a string resource id.
        tv_major.setText(String.valueOf(getItem(position).getMajor()));
        tv_minor.setText(String.valueOf(getItem(position).getMinor()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectBeaconActivity) getContext()).deleteSeleted(getItem(position));
                // The activity has already been given getItem(position); after this removal, the
                // same position points at the next beacon.
                items.remove(position);
                notifyDataSetChanged();
                // The dialog closes once the last beacon is deleted; with a null dialog there is
                // nothing to close.
                if (items.size() == 0) {
                    if (selectedBeaconDialog != null) {
                        selectedBeaconDialog.dismiss();
                    }
                }
            }
        });

        return convertView;
    }
}
