/*
 * A multi-select friend picker with search and a fast-scroll section index. Filtered positions are
 * recomputed by scanning the list on each getCount or getItem call, matching the nickname or phone
 * through StringMatcher. Check state lives on each User, so it survives filtering. Every toggle,
 * select-all and search change calls checkCount, which reports the checked total across the whole
 * list to the hosting FriendMultipleActivity, so the context must be that activity. getSections
 * rebuilds the section letters from the current list each time it is asked.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.FriendMultipleActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendMultipleAdapter extends ArrayAdapter<User> implements SectionIndexer {

    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";
    private String searchText = "";
    private List<User> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public FriendMultipleAdapter(Context context, List<User> items) {
        super(context, R.layout.adapter_friend_multiple, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * Each run of neighbouring items with the same nickname initial opens one section, and
     * indexMap records where each run starts. A repeated initial after a different one opens a
     * second section: initials ㄱ, ㄱ, ㄴ, ㄱ give the sections ㄱ, ㄴ, ㄱ. Rows with an empty user_nm
     * add no section.
     */
    private void initChosung() {

        alpabetList.clear();
        indexMap.clear();

        String chosung = "";
        String prevChosung = "";
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getUser_nm().equals("")) {
                chosung = IndexUtil.getChoSung(items.get(i).getNickname());
                if (prevChosung.equals("") || !chosung.equals(prevChosung)) {
                    alpabetList.add(chosung);
                    indexMap.put(i, chosung);
                    prevChosung = chosung;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sb.append(alpabetList.get(i).charAt(0));
        }
        mSections = sb.toString();//->ㄲㄴㅎ
    }

    @Override
    public int getCount() {

        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                // A friend counts as a match when either the nickname or the phone matches the
                // search.
                if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public User getItem(int position) {

        if (searchText.trim().equals("")) {
            return this.items.get(position);
        } else {

            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    if (position == count) {
                        return this.items.get(i);
                    }
                    count++;
                }
            }
        }
        return super.getItem(position);
    }

    //View를 만들어주는 메소드
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_friend_multiple, parent, false);
        }

        ImageView ivProfile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tvUserNm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);

        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), ivProfile);
        tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname(), getItem(position).getNickname_chosung()));
        tvPhone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        final AppCompatCheckBox cb = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        // The checkbox takes no clicks or focus, so the whole row receives the tap. The box only
        // mirrors the User's isCheck flag.
        cb.setClickable(false);
        cb.setFocusable(false);
        cb.setChecked(getItem(position).isCheck());

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The filtered item is the same User object held in items, so the toggle persists
                // after the search is cleared.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();

                checkCount();
            }
        });


        return convertView;
    }

    public int checkAll(boolean allCheck) {

        // Only rows visible under the current filter are touched. The return value is the visible
        // count or 0, not the overall total. Example: with 10 friends, 3 shown and 2 hidden ones
        // already checked, checkAll(true) returns 3 while checkCount reports 5.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setCheck(allCheck);
        }
        notifyDataSetChanged();

        checkCount();

        if (allCheck) {
            return getCount();
        } else {
            return 0;
        }
    }

    public int checkCount() {
        // The count runs over the whole list, not the filtered view.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCheck()) {
                count++;
            }
        }


        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isCheck()) {

            }
        }
        ((FriendMultipleActivity)getContext()).checkList(count);
        return count;
    }


    /**
     * Only checked rows visible under the current filter are collected, in list order.
     */
    public ArrayList<User> getCheckList() {
        ArrayList<User> list = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isCheck()) {
                list.add(getItem(i));
            }
        }

        return list;
    }

    @Override
    public int getPositionForSection(int section) {
        // The search starts at the requested section and steps down until some nickname's first
        // character matches. Section 0 instead looks for a name starting with a digit from 0 to 9.
        // Example: if section 2 finds nothing, sections 1 and then 0 are tried. The result is 0
        // when nothing matches.
        for (; section >= 0; section--) {
            for (int i = 0; i < items.size(); i++) {
                if (section == 0) {
                    for (int j = 0; j <= 9; j++) { //특수기호 대응용
                        if (!items.get(i).getNickname().equals("") && StringMatcher.match(String.valueOf(items.get(i).getNickname().charAt(0)), String.valueOf(j))) {
                            return i;
                        }
                    }
                } else if (!items.get(i).getNickname().equals("") && StringMatcher.match(String.valueOf(items.get(i).getNickname().charAt(0)), String.valueOf(mSections.charAt(section)))) {
                    return i;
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
        // Sections are rebuilt on each call, so they follow the current contents of items.
        initChosung();
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
        // The host's checked count is reported again after every search change.
        checkCount();
    }
}
