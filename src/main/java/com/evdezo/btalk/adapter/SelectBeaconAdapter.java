/*
 * Backs a multi-select beacon list. Each row shows a beacon's UUID, major and minor with the
 * search text highlighted, and tapping a row flips that beacon's check flag. A non-blank search
 * text turns getCount and getItem into a filtered view of the backing list, so the positions the
 * list uses count matching beacons only. Each change of check state here is followed by
 * notifyDataSetChanged and then checkCount, which reports the total and visible checked counts to
 * the hosting SelectBeaconActivity.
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
import com.evdezo.btalk.activity.SelectBeaconActivity;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectBeaconAdapter extends ArrayAdapter<Beacon> {

    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";

    /**
     * Blank after trimming disables filtering; otherwise the untrimmed text is matched against
     * UUID, major and minor.
     */
    private String searchText = "";
    /**
     * The same list is handed to the ArrayAdapter superclass, so both share the Beacon objects and
     * their check flags.
     */
    private List<Beacon> items = new ArrayList<>();

    public SelectBeaconAdapter(Context context, ArrayList<Beacon> items) {
        super(context, R.layout.adapter_beacon_multiple_management, items);
        this.items = items;
    }

    /**
     * Counts beacons whose UUID, major or minor matches the search text; it must agree with
     * getItem so that every position the list asks for has a match.
     */
    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int result = 0;
            for (int i = 0; i < items.size(); ++i) {
                if (StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                    result += 1;
                }
            }
            return result;
        }
    }

    /**
     * Walks the backing list and counts matches until it reaches the position-th one; with matches
     * at indexes 0 and 2 and a miss at 1, position 1 returns the beacon at index 2.
     */
    @Override
    public Beacon getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // position counts only the items matching the search text
            int result = 0;
            for (int i = 0; i < items.size(); ++i) {
                if (StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                    if (position == result) {
                        return items.get(i);
                    }
                    result += 1;
                }
            }
            // Reached only when position is at or past the number of matches; the unfiltered item
            // at that index is returned.
            return super.getItem(position);
        }
    }

    /**
     * Reuses convertView when one is given and rebinds every field, because a recycled row still
     * holds the previous beacon's text and check state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_beacon_multiple_management, parent, false);
        }

        TextView tv_uuid = (TextView) v.findViewById(R.id.tv_uuid);
        TextView tv_major = (TextView) v.findViewById(R.id.tv_major);
        TextView tv_minor = (TextView) v.findViewById(R.id.tv_minor);

        tv_uuid.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUuid(), getItem(position).getUuid()));
        tv_major.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMajor()), String.valueOf(getItem(position).getMajor())));
        tv_minor.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMinor()), String.valueOf(getItem(position).getMinor())));

        AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());
        // The checkbox ignores touches and focus so that taps reach the row listener below, which
        // does the toggling.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        // Toggles the flag of the beacon at this filtered position, redraws, then reports the new
        // counts to the activity.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });

        return v;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Redraws at once so that getCount and getItem recompute the filtered view.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Scans the whole backing list, so checked beacons hidden by the current search are included.
     */
    public ArrayList<Beacon> getCheckItems() {
        ArrayList<Beacon> result = new ArrayList<>();

        for (int i = 0; i < items.size(); ++i) {
            Beacon beacon = items.get(i);
            if (beacon.isCheck()) {
                result.add(beacon);
            }
        }
        return result;
    }

    /**
     * Changes only the beacons visible under the current search, then redraws and reports the
     * counts.
     */
    public int checkAll(boolean isCheck) {
        for (int i = 0; i < getCount(); ++i) {
            getItem(i).setCheck(isCheck);
        }
        notifyDataSetChanged();
        checkCount();

        if (isCheck) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * count covers every beacon and checkCount only those visible under the search; the context
     * must be a SelectBeaconActivity for the callback cast to succeed.
     */
    public int checkCount() {
        int count = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isCheck()) {
                count += 1;
            }
        }

        int checkCount= 0;
        for (int i = 0; i < getCount(); ++i) {
            if (getItem(i).isCheck()) {
                checkCount += 1;
            }
        }

        ((SelectBeaconActivity)getContext()).checkList(count, checkCount);


        return count;
    }

    /**
     * Matches by id rather than by reference, so a different Beacon object carrying the same id
     * updates every backing entry with that id.
     */
    public int check (Beacon beacon, boolean isCheck) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getId() == beacon.getId()) {
                items.get(i).setCheck(isCheck);
            }
        }
        notifyDataSetChanged();
        checkCount();

        if (isCheck) {
            return items.size();
        } else {
            return 0;
        }
    }
}
