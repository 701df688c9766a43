/*
 * Turns a list of Group objects into rows that show the group name. Only the first row shows the
 * index label. Data access is left entirely to ArrayAdapter; this class adds only row drawing and
 * the click handler.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.GroupMainActivity;
import com.evdezo.btalk.model.Group;

import java.util.List;

/**
 * One row a group; a row opens the group's board (GroupMainActivity with "group").
 */
public class GroupAdapter extends ArrayAdapter<Group> {

    public GroupAdapter(Context context, List<Group> items) {
        super(context, R.layout.adapter_group, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_group, parent, false);
        }
        final TextView tv_index = v.findViewById(R.id.tv_index);
        final Group group = getItem(position);
        ((TextView) v.findViewById(R.id.tv_group_name)).setText(group.getGroup_nm());
        // A recycled row may have been position 0, so visibility is set in both branches.
        // INVISIBLE keeps the label's space so that every row's name stays aligned.
        if(position != 0){
            tv_index.setVisibility(View.INVISIBLE);
        } else{
            tv_index.setVisibility(View.VISIBLE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GroupMainActivity.class);
                intent.putExtra("group", group);
                getContext().startActivity(intent);
            }
        });
        return v;
    }
}
