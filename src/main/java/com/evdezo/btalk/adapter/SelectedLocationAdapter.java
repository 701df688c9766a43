/*
 * Lists selected locations by address and rounded coordinates, each with a delete button. A delete
 * notifies the hosting SelectLocationActivity, removes the entry from the caller's list and
 * refreshes. It also dismisses the owning dialog when nothing is left. The context must be a
 * SelectLocationActivity for the cast to succeed.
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
import com.evdezo.btalk.activity.SelectLocationActivity;
import com.evdezo.btalk.dialog.SelectedLocationDialog;
import com.evdezo.btalk.model.Location;

import java.util.ArrayList;

public class SelectedLocationAdapter extends ArrayAdapter<Location> {
    /**
     * This is the caller's list, so every delete below also shortens it for the caller.
     */
    private ArrayList<Location> items = new ArrayList<>();

    private SelectedLocationDialog selectedLocationDialog;

    public SelectedLocationAdapter(Context mContext, ArrayList<Location> items, SelectedLocationDialog selectedLocationDialog) {
        super(mContext, R.layout.adapter_selected_location, items);
        this.items = items;
        this.selectedLocationDialog = selectedLocationDialog;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_selected_location, parent, false);
        }

        TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
        TextView tv_latitude = (TextView) convertView.findViewById(R.id.tv_latitude);
        TextView tv_longitude = (TextView) convertView.findViewById(R.id.tv_longitude);
        Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);

        tv_address.setText(getItem(position).getAddress());
        // %.3f keeps three decimals, rounding half up, so 37.56654 shows as 37.567; the decimal
        // mark follows the default locale.
        tv_latitude.setText(String.format("%.3f", getItem(position).getLatitude()));
        tv_longitude.setText(String.format("%.3f", getItem(position).getLongitude()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectLocationActivity) getContext()).deleteSeleted(getItem(position));
                // The activity was handed getItem(position) before this line; removing first would
                // pass it the following location instead.
                items.remove(position);
                notifyDataSetChanged();
                // The dialog closes once the last location is removed; with a null dialog nothing
                // happens.
                if (items.size() == 0) {
                    if (selectedLocationDialog != null) {
                        selectedLocationDialog.dismiss();
                    }
                }
            }
        });

        return convertView;
    }
}
