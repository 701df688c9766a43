/*
 * Shows groups one per row with the checkbox hidden; tapping a row hands its group to the
 * SelectGroupDialog through onSelectedGroup. Each row may carry a header with the group's initial,
 * shown when the dialog's isHeader allows it and the initial differs from the previous row's.
 * bindHeader is shared with SelectGroupMultipleAdapter.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.dialog.SelectGroupDialog;
import com.evdezo.btalk.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row a group; a tap hands the group to the dialog.
 */
public class SelectGroupAdapter extends ArrayAdapter<Group> {

    // 초성검색
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";


    private String searchText = "";
    /**
     * The same list instance passed to the superclass; getItems returns it.
     */
    private ArrayList<Group> items = new ArrayList<Group>();

    /**
     * Receives row taps and decides whether headers are shown.
     */
    private SelectGroupDialog selectGroupDialog;


    public SelectGroupAdapter(Context context) {
        // Starts with no dialog and an empty list.
        this(context, null, new ArrayList<Group>());
    }

    public SelectGroupAdapter(Context context, SelectGroupDialog dialog, ArrayList<Group> objects) {
        super(context, R.layout.adapter_select_group, objects);
        this.items = objects;

        this.selectGroupDialog = dialog;
    }


    @Override
    public Group getItem(int position) {
            return super.getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the view's tag, so a recycled row skips the findViewById
        // lookups.
        final ViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_select_group, parent, false);

            holder.item = v.findViewById(R.id.item);
            holder.header = (TextView)v.findViewById(R.id.header);
            holder.tv_group_name = (TextView)v.findViewById(R.id.tv_group_name);
            holder.checkbox = (AppCompatCheckBox)v.findViewById(R.id.checkbox);

            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        final Group group = getItem(position);
        holder.tv_group_name.setText(group.getGroup_nm());
        // Hidden because a choice here is made by a single tap, not by checking.
        holder.checkbox.setVisibility(View.GONE);
        bindHeader(holder.header, selectGroupDialog.isHeader(), this, position);

        // The listener is replaced on every bind, so a recycled row always reports the group it
        // shows now.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroupDialog.onSelectedGroup(group);
            }
        });

        return v;
    }

    /** Heads a row with the initial of its group name where the initial changes. */
    static void bindHeader(TextView header, boolean isHeader, ArrayAdapter<Group> adapter, int position) {
        String initial = initial(adapter.getItem(position));
        boolean show = isHeader && (position == 0 || !initial.equals(initial(adapter.getItem(position - 1))));
        header.setText(initial);
        header.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the first character of the group's stored initials, or an empty string when they are
     * null or empty, so two groups without initials share one header run.
     */
    private static String initial(Group group) {
        String chosung = group.getGroup_nm_chosung();
        return chosung == null || chosung.isEmpty() ? "" : chosung.substring(0, 1);
    }

    /**
     * Returns the live list, so changes through it reach the adapter.
     */
    public ArrayList<Group> getItems() {
        return items;
    }

    private class ViewHolder {
        View item;

        TextView tv_group_name, tv_minor_nm;

        TextView header;

        AppCompatCheckBox checkbox;
    }
}
