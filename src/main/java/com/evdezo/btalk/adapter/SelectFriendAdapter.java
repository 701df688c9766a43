/*
 * Shows users as checkable rows, with a text filter and a fast-scroll section index built from the
 * initials of their nicknames. The full list `items` is the same list handed to the ArrayAdapter
 * superclass. When searchText is not blank, getCount and getItem walk that list and expose only
 * users whose nickname or phone matches, so every position the list view uses is a position in
 * this filtered view. Tapping a row flips the user's check flag. checkCount then passes the total
 * and filtered checked counts to the hosting activity when it is a SelectFriendActivity or
 * AddBlockUserActivity. The section index is built only by the constructors, through initChosung.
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
import com.evdezo.btalk.activity.AddBlockUserActivity;
import com.evdezo.btalk.activity.SelectFriendActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFriendAdapter extends ArrayAdapter<User> implements  SectionIndexer {

    // 초성검색
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the position of each user that starts a new run of initials to that initial; filled by
     * initChosung.
     */
    private Map<Integer, String> indexMap = new HashMap<>();
    /**
     * Holds one character per alpabetList entry, the first character of each initial in list
     * order; getSections and getPositionForSection index into it.
     */
    private String mSections = "";

    /**
     * Stays 0 with the two-argument constructor; compared with GO_SELECT_USER_BY_ADMIN_ONE to
     * allow only one checked user.
     */
    private int requestCode;

    /**
     * A blank value (empty or only whitespace) means no filter.
     */
    private String searchText = "";
    private List<User> items = new ArrayList<>();


    private ImageLoader imageLoader;


    /**
     * Leaves requestCode at its default of 0.
     */
    public SelectFriendAdapter(Context context, List<User> objects) {
        super(context, R.layout.adapter_select_friend, objects);
        this.items = objects;

        // Must run after items is assigned, because initChosung reads items.
        initChosung();

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

    }

    public SelectFriendAdapter(Context context, List<User> objects, int requestCode) {
        super(context, R.layout.adapter_select_friend, objects);
        this.items = objects;

        this.requestCode = requestCode;

        initChosung();

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }



    /**
     * 전체 아이들에 field를 생성해서 한번만 실행한다. Init 형태로
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String ini = "";

        // Only the first user of each run of equal initials gets an entry; for example, initials
        // A, A, B, A give entries A at 0, B at 2 and A at 3, so an initial can repeat when its
        // runs are not adjacent.
        for(int i = 0; i < items.size(); i++){
            // Users with an empty nickname are skipped without resetting ini, so a blank between
            // two users with the same initial does not split their run.
            if(items.get(i).getNickname().equals(""))
                continue;

            String indexName = IndexUtil.getChoSung(items.get(i).getNickname());
            // ini starts empty, so the first user with a nickname always produces an entry.
            if(!ini.equals("") && indexName.equals(ini))
                continue;

            alpabetList.add(indexName);
            indexMap.put(i, indexName);
            ini = indexName;
        }


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            // Keeps only the first character of each initial for the section string.
            sb.append(alpabetList.get(i).charAt(0));
        }

        mSections = sb.toString();
    }



    @Override
    public int getCount() {
        // With no filter, every user is counted; otherwise each call rescans the whole list,
        // matching nickname or phone.
        if(searchText.trim().equals(""))
            return items.size();
        else {
            int count = 0;

            for(int i = 0; i < items.size(); i++)
                if(StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText))
                    count++;

            return count;
        }
    }



    @Override
    public User getItem(int position) {
        // Returns the position-th matching user by counting matches in list order; for example,
        // with matches at indices 1, 4 and 6, position 2 returns items.get(6).
        if(searchText.trim().equals(""))
            return items.get(position);
        else {
            int count = 0;

            for(int i = 0; i < items.size(); i++){
                if(StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)){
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
        // Reuses convertView when it is given, but looks the child views up again on every bind.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_select_friend, parent, false);
        }

        final TextView tvUserNm = v.findViewById(R.id.tv_user_nm);
        final TextView tvPhone = v.findViewById(R.id.tv_phone);

        final ImageView ivProfile = v.findViewById(R.id.iv_profile);

            // Passes the nickname's stored initials so that a search typed as initials can still
            // be highlighted.
            tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname(), getItem(position).getNickname_chosung()));
            tvPhone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));


        // The image URL comes from the base_url string resource filled with "/" plus the profile
        // image name.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), ivProfile);

        // isChecked marks a user whose row is shown disabled and cannot be toggled here; isCheck
        // is the selection flag itself.
        if(!getItem(position).isChecked()) {
            AppCompatCheckBox checkBox = v.findViewById(R.id.checkbox);
            checkBox.setChecked(getItem(position).isCheck());
            // The checkbox takes no clicks or focus, so taps reach the row's listener and the box
            // only mirrors isCheck.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setEnabled(true);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // requestCode 46 allows only a single selection
                    if (getItem(position).isCheck() == false && requestCode == StaticValues.GO_SELECT_USER_BY_ADMIN_ONE) {
                        // checkCount counts every user, including those hidden by the filter, so a
                        // new selection is refused while anyone is checked; unchecking is still
                        // allowed because the guard applies only to unchecked users.
                        if(checkCount() > 0) {
                            ToastUtil.show(getContext(), "한 명만 체크 가능합니다.");
                            return;
                        }
                    }

                    getItem(position).setCheck(!getItem(position).isCheck());
                    // Redraws the rows, then reports the new counts to the host.
                    notifyDataSetChanged();
                    checkCount();
                }
            });
        } else {
            AppCompatCheckBox checkBox = v.findViewById(R.id.checkbox);
            checkBox.setChecked(getItem(position).isCheck());
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setEnabled(false);

            // Clears any listener a recycled view may still carry from a row that could be
            // toggled.
            v.setOnClickListener(null);
        }

        return v;
    }



    @Override
    public int getPositionForSection(int section) {
        // Looks for the first user whose nickname's first character matches the section character;
        // if none is found, it tries each earlier section in turn. Section 0 instead matches any
        // nickname that starts with a digit from 0 to 9. If nothing matches, position 0 is used.
        // For example, section 2 with no match falls back to section 1, then to digits.
        for(int i=section; i>=0; i--){
            for(int j=0; j<items.size(); j++){
                if(i == 0){
                    for(int k=0; k<=9; k++)
                        if(!items.get(j).getNickname().equals("") && StringMatcher.match(String.valueOf(items.get(j).getNickname().charAt(0)), String.valueOf(k)))
                            return j;
                }else {
                    if (!items.get(j).getNickname().equals("")) {
                        if (StringMatcher.match(String.valueOf(items.get(j).getNickname().charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }

        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Splits mSections into one-character strings, one per section.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // Redraws first, then reports counts, because the filtered checked count depends on the
        // new text.
        this.searchText = searchText;
        notifyDataSetChanged();

        checkCount();
    }


    /**
     * Scans the full list and ignores the filter, so checked users hidden by a search are
     * included.
     */
    public ArrayList<User> getCheckItems() {
        ArrayList<User> user = new ArrayList<User>();

        for(int i = 0; i < items.size(); i++){
            User item = items.get(i);
            if(item.isCheck())
                user.add(item);
        }

        return user;
    }

    /**
     * Changes only users visible under the current filter; returns items.size() when checking and
     * 0 when unchecking, not the number changed.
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
     * allCount covers every user and fillterCount only the filtered view; because getItem rescans,
     * the second loop costs quadratic time while a filter is set. Contexts other than the two
     * activities receive no report, but the total is still returned.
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


        if(getContext() instanceof  SelectFriendActivity) {
            ((SelectFriendActivity)getContext()).checkList(allCount, fillterCount);
        } else if(getContext() instanceof AddBlockUserActivity){
            ((AddBlockUserActivity)getContext()).checkList(allCount, fillterCount);
        }

        return allCount;
    }

    /**
     * Matches users by id, so every user sharing the target's id gets the same flag; returns
     * items.size() or 0, as checkAll does.
     */
    public int check(User targetItem, boolean isCheck) {

        for(int i=0; i<items.size(); i++){
            User item = items.get(i);
            if(item.getId() == targetItem.getId()){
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
