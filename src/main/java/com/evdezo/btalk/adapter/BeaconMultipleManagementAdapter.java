/*
 * Shows beacons as a checkable list that can be narrowed by a search text matched against each
 * beacon's UUID, major and minor values. Filtering is not cached: getCount and getItem rescan the
 * backing list on every call and map a visible position to the n-th matching beacon. The check
 * state lives on the Beacon objects themselves, in the same list the caller passed in. Tapping a
 * row flips that beacon's flag, rebinds the list and reports the new checked total through
 * checkCount, which casts the context to BeaconMultipleManagementActivity, so the adapter must be
 * hosted there.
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
import com.evdezo.btalk.activity.BeaconMultipleManagementActivity;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconMultipleManagementAdapter extends ArrayAdapter<Beacon> {

    private List<String> alpabetList = new ArrayList<String>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private String searchText = "";

    private List<Beacon> items = new ArrayList<Beacon>();

    public BeaconMultipleManagementAdapter(Context context, ArrayList<Beacon> beacons) {
        super(context, R.layout.adapter_beacon_multiple_management, beacons);
        // Keeps the same list reference that was handed to the superclass, so both this field and
        // ArrayAdapter see the caller's list and any changes to it.
        items = beacons;
    }

    @Override
    public int getCount() {
        // A search text that is empty or only whitespace disables filtering entirely; otherwise
        // every other method that indexes by position sees only matching beacons.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                // The three tests are joined with ||, so a beacon counts once even when several
                // fields match; major and minor are compared as their decimal strings.
                if (StringMatcher.match(items.get(i).getUuid(), searchText) ||
                        StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) ||
                        StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText))
                    count++;
            }

            return count;
        }
    }

    @Override
    public Beacon getItem(int position) {
        if (searchText.trim().equals(""))
            return items.get(position);
        else {
            // Uses the same predicate as getCount so positions line up; e.g. with items A (match),
            // B (no match), C (match), position 1 skips A (idx becomes 1), skips B, and returns C.
            int idx = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUuid(), searchText) ||
                        StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) ||
                        StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                    if (position == idx) {
                        return items.get(i);
                    }

                    idx++;
                }
            }

            // Reached only when position is not below the number of matches; it falls back to
            // ArrayAdapter's own lookup on the unfiltered list.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.adapter_beacon_multiple_management, parent, false);
        }

        TextView uuid = (TextView) convertView.findViewById(R.id.tv_uuid);
        TextView major = (TextView) convertView.findViewById(R.id.tv_major);
        TextView minor = (TextView) convertView.findViewById(R.id.tv_minor);
        // Each field is passed through SearchUtil.searchHighlight with the current search text, so
        // the displayed text reflects the active filter.
        uuid.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUuid(), getItem(position).getUuid()));
        major.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMajor()), String.valueOf(getItem(position).getMajor())));
        minor.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMinor()), String.valueOf(getItem(position).getMinor())));

        AppCompatCheckBox checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());

        // With the checkbox neither clickable nor focusable, taps fall through to the row listener
        // below, which is what updates the Beacon; otherwise the box could toggle visually without
        // changing the model.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        // A new listener is set on every bind, so a recycled row always toggles the beacon at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip the model flag first, then notify so every checkbox is rebound from the
                // model, then report the total to the activity.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });

        return convertView;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Scans the full backing list, ignoring the search filter, so checked beacons that are
     * currently hidden are still returned.
     */
    public ArrayList<Beacon> getCheckItems() {
        ArrayList<Beacon> returnList = new ArrayList<Beacon>();
        for (int i = 0; i < items.size(); i++) {
            Beacon beacon = items.get(i);
            if (beacon.isCheck())
                returnList.add(beacon);
        }

        return returnList;
    }

    /**
     * Only the beacons visible under the current filter are changed; the return value is the
     * visible count when checking and 0 when unchecking, not the overall checked total.
     */
    public int checkAll(boolean isCheck) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setCheck(isCheck);
        }
        notifyDataSetChanged();

        checkCount();

        if (isCheck)
            return getCount();
        else
            return 0;
    }

    public int checkCount() {
        int checkCount = 0;
        // The count covers every beacon in the backing list, not only the filtered ones, and is
        // what is passed to the activity's checkList.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCheck())
                checkCount++;
        }

        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isCheck()) {

            } else {
            }
        }

        ((BeaconMultipleManagementActivity) getContext()).checkList(checkCount);

        return checkCount;
    }

    /**
     * Sets the flag on every beacon whose id equals the user's id; the return value is the full
     * list size when checking and 0 otherwise, whatever number actually matched.
     */
    public int check(User user, boolean isCheck) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == user.getId())
                items.get(i).setCheck(isCheck);
        }
        notifyDataSetChanged();

        checkCount();

        if (isCheck)
            return items.size();
        else
            return 0;
    }
}
