/*
 * Binds each group into a row holding its name and check box, and keeps the row's child views in a
 * holder stored in the row's tag. A tap changes the Group's check flag directly and refreshes, so
 * callers read the choices back through getItems. The extra-settings view needs two things: the
 * SettingGroupHeadDialog given at construction, whose user it passes on, and a context that is an
 * AppCompatActivity, to show the role dialog.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.dialog.SettingGroupHeadAuthorityDialog;
import com.evdezo.btalk.dialog.SettingGroupHeadDialog;
import com.evdezo.btalk.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows for group head settings: a group with a check box that a tap toggles. Each row's
 * extra-settings view opens the head's roles in that group.
 */
public class SettingGroupHeadAdapter extends ArrayAdapter<Group> {
    private ArrayList<Group> items = new ArrayList<>();
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();

    private String mSections = "";

    private String searchText = "";

    private SettingGroupHeadDialog settingGroupHeadDialog;

    public SettingGroupHeadAdapter(Context mContext) {
        // Without a dialog, taps on the extra-settings view do nothing; the new empty list is
        // still what getItems returns.
        this(mContext, null, new ArrayList<Group>());
    }

    public SettingGroupHeadAdapter(Context mContext, SettingGroupHeadDialog settingGroupHeadDialog, ArrayList<Group> items) {
        super(mContext, R.layout.adapter_setting_group_head, items);
        this.items = items;
        this.settingGroupHeadDialog = settingGroupHeadDialog;
    }

    @Override
    public Group getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Child views are looked up only when a row is inflated; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_setting_group_head, parent, false);

            holder.item = convertView.findViewById(R.id.item);
            holder.header = (TextView) convertView.findViewById(R.id.header);

            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.checkbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
            holder.view_etc_settings = convertView.findViewById(R.id.view_etc_settings);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_group_name.setText(getItem(position).getGroup_nm());
        // This is set on every bind because a recycled row still shows the previous group's state.
        holder.checkbox.setChecked(getItem(position).isCheck());
        // Listeners are replaced on every bind so that a recycled row acts on its current
        // position, not the position it was created for.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
            }
        });
        holder.view_etc_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An adapter built with the one-argument constructor has no dialog, so this tap is
                // ignored.
                if (settingGroupHeadDialog == null) {
                    return;
                }
                // The role dialog receives the owning dialog's user and this row's group. It is
                // shown through the activity's fragment manager, which is why the context must be
                // an AppCompatActivity.
                new SettingGroupHeadAuthorityDialog(getContext(), settingGroupHeadDialog.getUser(), getItem(position))
                        .show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "setting_group_head_authority");
            }
        });

        return convertView;
    }

    /**
     * Returns the live list, not a copy, so the check flags set by taps are visible to the caller.
     */
    public ArrayList<Group> getItems() {
        return items;
    }

    private class ViewHolder {
        TextView header;
        View item;
        TextView tv_group_name;

        AppCompatCheckBox checkbox;
        View view_etc_settings;
    }
}
