/*
 * Shows locations as checkable rows, filtered by searchText against the address, latitude or
 * longitude. getCount and getItem expose only matching locations when a filter is set, so
 * positions refer to the filtered view. Each tap flips a location's check flag and passes the
 * total and filtered checked counts to the context, which must be a SelectLocationActivity. check
 * matches a target by identity or by a positive id.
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
import com.evdezo.btalk.activity.SelectLocationActivity;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLocationAdapter extends ArrayAdapter<Location> {

    // 초성검색
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";

    /**
     * A blank value (empty or only whitespace) means no filter.
     */
    private String searchText = "";
    /**
     * The same list instance passed to the superclass.
     */
    private List<Location> items = new ArrayList<>();


    /**
     * Builds no section index.
     */
    public SelectLocationAdapter(Context context, ArrayList<Location> objects) {
        super(context, R.layout.adapter_select_location, objects);
        this.items = objects;
    }



    @Override
    public int getCount() {
        if(searchText.trim().equals(""))
            return items.size();
        else {
            int count = 0;

            // Coordinates are matched on their full String.valueOf text while rows show three
            // decimals, so a search can match digits that are not displayed.
            for(int i = 0; i < items.size(); i++)
                if(StringMatcher.match(items.get(i).getAddress(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLatitude()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLongitude()), searchText))
                    count++;

            return count;
        }
    }



    @Override
    public Location getItem(int position) {
        if(searchText.trim().equals(""))
            return items.get(position);
        else {
            int count = 0;

            // Returns the position-th matching location in list order; for example, with matches
            // at indices 0, 3 and 5, position 1 returns items.get(3).
            for(int i = 0; i < items.size(); i++){
                if(StringMatcher.match(items.get(i).getAddress(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLatitude()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLongitude()), searchText)){
                    if(position == count)
                        return items.get(i);
                    else
                        count++;
                }
            }
        }
        // Reached when position is not below the match count; the superclass then reads the
        // unfiltered list.
        return super.getItem(position);
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_select_location, parent, false);
        }



        final TextView tvAddress = v.findViewById(R.id.tv_address);
        final TextView tvLatitude = v.findViewById(R.id.tv_latitude);
        final TextView tvLongitude = v.findViewById(R.id.tv_longitude);

        // Computes the address's initials on each bind so that a search typed as initials can
        // highlight.
        tvAddress.setText(SearchUtil.searchHighlight(searchText, getItem(position).getAddress(), IndexUtil.getChoSungList(getItem(position).getAddress())));
        // The three-decimal text, formatted with the default locale, is passed both as the shown
        // text and as its index form.
        tvLatitude.setText(SearchUtil.searchHighlight(searchText, String.format("%.3f", getItem(position).getLatitude()), String.format("%.3f", getItem(position).getLatitude())));
        tvLongitude.setText(SearchUtil.searchHighlight(searchText, String.format("%.3f", getItem(position).getLongitude()), String.format("%.3f", getItem(position).getLongitude())));

        AppCompatCheckBox checkBox = v.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        // Every row can be toggled; there is no disabled state here.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Only redraws; the counts are not reported here.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }


    /**
     * Scans the full list, so checked locations hidden by a search are included.
     */
    public ArrayList<Location> getCheckItems() {
        ArrayList<Location> alias = new ArrayList<Location>();

        for(int i = 0; i < items.size(); i++){
            Location item = items.get(i);
            if(item.isCheck())
                alias.add(item);
        }

        return alias;
    }

    /**
     * Changes only locations visible under the current filter; returns items.size() or 0, not the
     * number changed.
     */
    public int checkAll(boolean isCheck) {
        for(int i=0; i<getCount(); i++)
            getItem(i).setCheck(isCheck);

            notifyDataSetChanged();
            checkCount();


        if(isCheck)
            return items.size();
        else
            return 0;
    }

    /**
     * The context must be a SelectLocationActivity; any other context makes the cast below throw
     * ClassCastException.
     */
    public int checkCount(){
        int allCount = 0;
        int fillterCount = 0;


        for(int i=0; i<items.size(); i++){
            if(items.get(i).isCheck())
                allCount++;
        }

        for(int i=0; i<getCount(); i++){
            if(getItem(i).isCheck())
                fillterCount++;
        }


        ((SelectLocationActivity)getContext()).checkList(allCount, fillterCount);

        return allCount;
    }

    /**
     * A target with a positive id sets every location sharing that id; returns items.size() or 0.
     */
    public int check(Location targetItem, boolean isCheck) {

        for(int i=0; i<items.size(); i++){
            Location item = items.get(i);
            // Stored places match by id; places picked on the map (id 0) only by themselves.
            if(item == targetItem || (targetItem.getId() > 0 && item.getId() == targetItem.getId())){
                items.get(i).setCheck(isCheck);
            }
        }

        notifyDataSetChanged();
        checkCount();

        if(isCheck)
            return items.size();
        else
            return 0;
    }
}
