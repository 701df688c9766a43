/*
 * Lists groups for management, with a search filter and fast-scroll sections; a header showing the
 * chosung from IndexUtil.getChoSung sits above the first row of each run of names that share it.
 * initChosung derives the full-list headers (indexMap) and the section letters (mSections) once,
 * from the constructor. getView uses indexMap when no search is active and filteredKey otherwise.
 * Row taps and the modify entry open AddGroupActivity for a result, and the delete entry runs
 * DelGroupTask, whose callback asks the hosting GroupManagementActivity to refresh, so the adapter
 * needs that activity as its context.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddGroupActivity;
import com.evdezo.btalk.activity.GroupManagementActivity;
import com.evdezo.btalk.asyncTask.DelGroupTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManagementAdapter extends ArrayAdapter<Group> implements SectionIndexer, DelGroupTask.IDelCompleteListener {
    /**
     * Chosung of each run start, in list order. A value can appear twice when it comes back after
     * a different one.
     */
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the full-list index of each run's first row to its chosung. Rows that do not start a
     * run have no entry, so get returns null for them.
     */
    private Map<Integer, String> indexMap = new HashMap<>();
    /**
     * Holds one character per alpabetList entry (its first character), giving the section letters
     * used for fast scroll.
     */
    private String mSections = "";
    private String searchText = "";
    private List<Group> items = new ArrayList<>();;

    public GroupManagementAdapter(Context context, List<Group> items) {
        super(context, R.layout.adapter_group_management, items);
        this.items = items;
        initChosung();
    }

    /**
     * A run starts at the first non-empty name and wherever the chosung differs from that of the
     * previous non-empty name. For example, chosung values A, A, B give indexMap {0:A, 2:B} and
     * mSections "AB".
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String lastChos = "";
        for(int i = 0; i < items.size(); i++) {
            // Empty names are skipped without touching lastChos, so they neither start nor split a
            // run.
            if(items.get(i).getGroup_nm().equals("")) {
                continue;
            }
            String chosung = IndexUtil.getChoSung(items.get(i).getGroup_nm());
            if(lastChos.equals("") || !chosung.equals(lastChos)) {
                alpabetList.add(chosung);
                indexMap.put(i, chosung);
                lastChos = chosung;
            }
        }

        StringBuilder sectionList = new StringBuilder();
        for(int i = 0; i < alpabetList.size(); i++){
            sectionList.append(alpabetList.get(i).charAt(0));
        }
        mSections = sectionList.toString();
    }

    @Override
    public int getCount() {
        // A blank search counts every group; otherwise only names for which StringMatcher.match
        // accepts the search text are counted.
        if(searchText.trim().equals("")){
            return items.size();
        } else{
            int count = 0;
            for(int i = 0; i < items.size(); i++){
                if(StringMatcher.match(items.get(i).getGroup_nm(), searchText)){
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public Group getItem(int position) {
        if(searchText.trim().equals("")){
            return items.get(position);
        } else{
            // Same walk as getCount: cursor advances only on matches, and the match whose ordinal
            // equals position is returned. For example, matches at 2 and 5 give index 5 for
            // position 1.
            int cursor = 0;
            for(int i = 0; i < items.size(); i++){
                if(StringMatcher.match(items.get(i).getGroup_nm(), searchText)){
                    if(position == cursor){
                        return items.get(i);
                    } else{
                        cursor++;
                    }
                }
            }
        }
        // Reached only when there are fewer matches than position+1, and it falls back to the base
        // adapter's unfiltered lookup.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_group_management, parent, false);
        }
        final TextView tv_index = v.findViewById(R.id.tv_index);
        final TextView tv_group_nm = v.findViewById(R.id.tv_group_nm);
        final TextView tv_group_cnt = v.findViewById(R.id.tv_group_cnt);
        // Under a search, each getItem call here walks the list again.
        tv_group_cnt.setText(String.valueOf(getItem(position).getGroup_cnt()));
        // indexMap holds positions in the full list, so a filtered list finds its own run starts;
        // a header is drawn only at the first row of each run.
        String key = searchText.trim().equals("") ? indexMap.get(position) : filteredKey(this, position);
        if(key != null){
            tv_index.setText(key);
            tv_index.setVisibility(View.VISIBLE);
        } else{
            tv_index.setVisibility(View.INVISIBLE);
        }
        tv_group_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getGroup_nm(), getItem(position).getGroup_nm_chosung()));

        // Entry 0 (modify) opens the editor just as a row tap does. Entry 1 (delete) asks for
        // confirmation before starting DelGroupTask, whose result reaches OnDelCompleted.
        v.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String[] items = new String[] {getContext().getString(R.string.modify), getContext().getString(R.string.delete)};
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                goAdd(null, getItem(position));
                            }  else if(which == 1) { //삭제.
                                android.support.v7.app.AlertDialog.Builder del_dialog = new android.support.v7.app.AlertDialog.Builder(getContext());
                                del_dialog.setMessage(R.string.del_q);
                                del_dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DelGroupTask delGroupTask = new DelGroupTask(getContext(), getItem(position), GroupManagementAdapter.this);
                                        delGroupTask.execute();
                                    }
                                });
                                del_dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                del_dialog.show();
                            }
                    }
                });

                dialog.show();
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdd(null, getItem(position));
            }
        });

        return v;
    }

    /**
     * Returns the chosung of the row at a filtered position if it starts a run among the filtered
     * rows, else null. Empty names get no key and do not break a run. GroupMultipleManagementAdapter
     * draws its filtered headers with this too.
     */
    static String filteredKey(ArrayAdapter<Group> adapter, int position) {
        String name = adapter.getItem(position).getGroup_nm();
        if(name.equals("")) {
            return null;
        }
        String chosung = IndexUtil.getChoSung(name);
        for(int i = position - 1; i >= 0; i--) {
            String prev = adapter.getItem(i).getGroup_nm();
            if(!prev.equals("")) {
                return chosung.equals(IndexUtil.getChoSung(prev)) ? null : chosung;
            }
        }
        return chosung;
    }

    @Override
    public void OnDelCompleted(RequestResult result){
        if(result != null) {
            if ("0".equals(result.get_STATUS())) {
                ((GroupManagementActivity)getContext()).refresh();
                ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
            }
        } else{
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }
    
    /**
     * Both callers in this file pass null for parentItem. The Serializable cast on the "group"
     * null picks that putExtra overload. The result returns to the hosting activity under
     * GO_ADD_GROUP.
     */
    private void goAdd(Group parentItem, Group item){
        Intent intent = new Intent(getContext(), AddGroupActivity.class);
        intent.putExtra("parentItem", parentItem);
        intent.putExtra("item", item);
        intent.putExtra("group", (Serializable) null);
        ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_ADD_GROUP);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--){
            for (int j = 0, count = getCount(); j < count; j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if(getItem(j).getGroup_nm().equals("")){
                            continue;
                        }
                        if (StringMatcher.match(String.valueOf(getItem(j).getGroup_nm().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if(getItem(j).getGroup_nm().equals("")){
                        continue;
                    }
                    if (StringMatcher.match(String.valueOf(getItem(j).getGroup_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }
    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-character string per letter of mSections, in the same order.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // After this call, getView draws headers through filteredKey whenever the text is not
        // blank.
        this.searchText = searchText;
        this.notifyDataSetChanged();
    }
}
