/*
 * Shows chat locations as a multi-select list, each row with its name, member counts, an optional
 * last-entry time and a checkbox bound to the item's check flag. Tapping anywhere on a row flips
 * that flag and redraws, and getCheckItems later collects the checked locations from the backing
 * list.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.myUtils.DateUtil;

import java.util.ArrayList;

public class SelectChattingLocationMultipleAdapter extends ArrayAdapter<ChattingLocation> {

    private ArrayList<ChattingLocation> items = new ArrayList<>();


    public SelectChattingLocationMultipleAdapter(Context context, ArrayList<ChattingLocation> items) {
        super(context, R.layout.adapter_select_chatting_location_multiple, items);
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_select_chatting_location_multiple, parent, false);
        }

        TextView tv_full_nm = (TextView) v.findViewById(R.id.tv_full_nm);
        TextView tv_updated_time = (TextView) v.findViewById(R.id.tv_updated_time);
        TextView tv_total_cnt = (TextView) v.findViewById(R.id.tv_total_cnt);
        TextView tv_main_cnt = (TextView) v.findViewById(R.id.tv_main_cnt);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        // The checkbox only reflects state; taps go to the row listener, so there is a single
        // toggle path.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);

        tv_full_nm.setText(getItem(position).getFull_nm());
        tv_total_cnt.setText(String.format("%,d", getItem(position).getTotal_cnt()) + "명");
        tv_main_cnt.setText(String.format("%,d", getItem(position).getMain_cnt()) + "명");

        // A zero or negative updated_time hides the line, and GONE also clears it from recycled
        // rows.
        if (getItem(position).getUpdated_time() > 0) {
            tv_updated_time.setText("최근 입장 일시 : " + DateUtil.longToFormat(getItem(position).getUpdated_time(), "yyyy.MM.dd HH:mm"));
            tv_updated_time.setVisibility(View.VISIBLE);
        } else {
            tv_updated_time.setVisibility(View.GONE);
        }

        checkBox.setChecked(getItem(position).isCheck());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutates the shared ChattingLocation, so this flag is what getCheckItems reads
                // later.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
            }
        });

        return v;
    }

    /**
     * Returns checked items in list order, or an empty list when none are checked.
     */
    public ArrayList<ChattingLocation> getCheckItems() {
        ArrayList<ChattingLocation> result = new ArrayList<>();

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isCheck()) {
                result.add(items.get(i));
            }
        }

        return result;
    }
}
