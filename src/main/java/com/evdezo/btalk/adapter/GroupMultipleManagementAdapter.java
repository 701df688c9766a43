/*
 * Shows groups with checkboxes in an Android list, filtered by a search string, with an
 * initial-letter section index for fast scrolling. getCount and getItem both rescan the whole
 * list, matching each group name against the search text with StringMatcher, so a filtered
 * position maps to the n-th matching group. Every view binding and index lookup goes through those
 * two methods. Tapping a row flips the group's check flag, redraws and calls checkCount, which
 * reports the checked total to the hosting context; that context must be a
 * GroupMultipleManagementActivity or the cast fails.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.GroupMultipleManagementActivity;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 그룹지정 관리 adapter
 */
public class GroupMultipleManagementAdapter extends ArrayAdapter<Group> implements SectionIndexer {
    /**
     * Initial of each run of consecutive group names with the same initial, in list order; built
     * only by initChosung.
     */
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the list position where a new initial begins to that initial; getView shows a header
     * only at these positions when no search is active.
     */
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    /**
     * First character of each alpabetList entry, concatenated; these are the section letters.
     */
    private String mSections = "";
    private String searchText = "";
    private List<Group> items = new ArrayList<>();

    public GroupMultipleManagementAdapter(Context context, List<Group> objects) {
        super(context, R.layout.adapter_group_multiple_management, objects);
        items = objects;
        initChosung();
    }

    /**
     * Builds the section data once, from the constructor, so later changes to items or to the
     * search text do not rebuild it. Empty names are skipped. Example: names at positions 0, 1 and
     * 2 with initials A, A and B give indexMap {0:A, 2:B} and mSections "AB". An initial that
     * comes back after a different one gets a second entry.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String beforeInitial = "";

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getGroup_nm().equals("")) {
                String firstLetter = IndexUtil.getChoSung(items.get(i).getGroup_nm());

                if (beforeInitial.equals("") || !firstLetter.equals(beforeInitial)) {
                    alpabetList.add(firstLetter);
                    indexMap.put(i, firstLetter);

                    beforeInitial = firstLetter;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sb.append(alpabetList.get(i).charAt(0));
        }

        mSections = sb.toString();
    }

    @Override
    public int getCount() {
        // A blank or whitespace-only search means no filter, so positions are plain list indexes.
        if (this.searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getGroup_nm(), this.searchText)) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public Group getItem(int position) {
        if (this.searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // Returns the group whose rank among the matches equals position. Example: if the
            // matches are items 1 and 4, position 1 returns items[4]; a position past the last
            // match falls back to the unfiltered item.
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getGroup_nm(), this.searchText)) {
                    if (position == count) {
                        return items.get(i);
                    }
                    count++;
                }
            }
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group_multiple_management, parent, false);
        }
        TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
        TextView tv_group_nm = (TextView) convertView.findViewById(R.id.tv_group_nm);
        TextView tv_group_cnt = (TextView) convertView.findViewById(R.id.tv_group_cnt);

        // Without a search, headers come from indexMap; with one,
        // GroupManagementAdapter.filteredKey computes the key from this adapter's filtered
        // positions.
        String alpaKey = indexMap.get(position);
        if (!this.searchText.trim().equals("")) {
            alpaKey = GroupManagementAdapter.filteredKey(this, position);
        }
        if (alpaKey != null) {
            tv_index.setText(alpaKey);
            tv_index.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so rows stay aligned.
            tv_index.setVisibility(View.INVISIBLE);
        }

        tv_group_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getGroup_nm(), getItem(position).getGroup_nm_chosung()));
        tv_group_cnt.setText(String.valueOf(getItem(position).getGroup_cnt()));

        AppCompatCheckBox checkbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        checkbox.setChecked(getItem(position).isCheck());
        // The checkbox only displays state; taps fall through to the row listener below, so the
        // whole row toggles.
        checkbox.setClickable(false);
        checkbox.setFocusable(false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the view is bound, so it refers to the filtered list in
                // effect at that moment.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });

        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks back from the requested section and returns the first row whose name starts with
        // that section's letter. Section 0 instead looks for a name starting with a digit 0–9.
        // Example: if no name starts with mSections[3], sections 2 and 1 are tried, then digits;
        // if nothing matches, 0 is returned.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0, count = getCount(); j < count; j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (!getItem(j).getGroup_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getGroup_nm().charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (!getItem(j).getGroup_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getGroup_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Scans the full list, so checked groups that the current search hides are still returned.
     */
    public ArrayList<Group> getCheckItems() {
        ArrayList<Group> checkitems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Group group = items.get(i);
            if (group.isCheck()) {
                checkitems.add(group);
            }
        }

        return  checkitems;
    }

    /**
     * Only the groups visible under the current search are changed. The return value is the
     * visible count when checking and 0 when clearing, not the overall checked total.
     */
    public int checkAll(boolean check){
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setCheck(check);
        }

        notifyDataSetChanged();
        checkCount();

        if(check){
            return getCount();
        }else{
            return 0;
        }
    }

    /**
     * Counts checked groups across the full list, ignoring the search, and passes the count to the
     * activity's checkList before returning it.
     */
    public int checkCount() {
        int checkCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Group group = items.get(i);
            if (group.isCheck()) {
                checkCount++;
            }
        }
        for (int i = 0; i < getCount(); i++) {
            getItem(i).isCheck();
        }
        ((GroupMultipleManagementActivity)getContext()).checkList(checkCount);
        return checkCount;
    }

    /**
     * Sets the flag on every group whose id equals the user's id. When checking, it returns the
     * full list size, not the number of matches.
     */
    public int check(User user, boolean check){
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getId() == user.getId()){
                items.get(i).setCheck(check);
            }
        }

        notifyDataSetChanged();

        checkCount();

        if(check){
            return items.size();
        }else{
            return 0;
        }
    }
}
