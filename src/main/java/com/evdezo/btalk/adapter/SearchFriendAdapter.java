/*
 * Backs a searchable list of users who can be added as friends. Each row shows photo, highlighted
 * nickname and phone, an already-friend label or an add button, and an optional badge. A non-blank
 * search text filters rows, and getCount, getItem and getPositionForSection all work on that
 * filtered view. Pressing add sends the user as a one-element contact list to AddFriendTask and
 * stores that user in addingItem. onAddFriend then removes the user on success and updates the
 * hosting SearchFriendActivity's added flag and count.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.asyncTask.AddFriendTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Contact;
import com.evdezo.btalk.model.RequestResult;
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

public class SearchFriendAdapter extends ArrayAdapter<User> implements SectionIndexer, AddFriendTask.IAddFriendListener {
    /**
     * When true, every row shows the unconfirmed badge; the two-argument constructor leaves it
     * false.
     */
    private boolean isShowReceive = false;
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";

    private String searchText = "";
    /**
     * Full list from the constructor; onAddFriend removes from this same object.
     */
    private List<User> items = new ArrayList<>();

    private ImageLoader imageLoader;
    /**
     * The user whose add request was last sent. onAddFriend removes this object, so a second press
     * before the first reply replaces it.
     */
    private User addingItem;

    public SearchFriendAdapter(Context context, List<User> items) {
        super(context, R.layout.adapter_search_friend, items);

        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        // Runs after items is assigned and only here, so sections reflect the list as it was at
        // construction.
        initChosung();
    }

    public SearchFriendAdapter(Context context, List<User> items, boolean isShowReceive) {
        super(context, R.layout.adapter_search_friend, items);

        this.items = items;
        this.isShowReceive = isShowReceive;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        initChosung();
    }

    /**
     * Builds one section per run of equal initials over items in order, skipping empty nicknames.
     * An initial that recurs after a different one opens another section. mSections takes the
     * first character of each, so initials B, B, C, B give "BCB".
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String chosung = "";
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getNickname().equals("")) {
                String curStr = IndexUtil.getChoSung(items.get(i).getNickname());
                if (chosung.equals("") || !curStr.equals(chosung)) {
                    alpabetList.add(curStr);
                    indexMap.put(i, curStr);
                    chosung = curStr;
                }
            }
        }

        StringBuilder indexBuilder = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++)
            indexBuilder.append(alpabetList.get(i).charAt(0));

        mSections = indexBuilder.toString();
    }

    @Override
    public int getCount() {
        // Blank search text shows everything; otherwise counts nickname or phone matches, the same
        // test getItem walks.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int resultCnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    resultCnt++;
                }
            }
            return resultCnt;
        }
    }

    @Override
    public User getItem(int position) {
        // Finds the position-th matching user by counting matches in order. If only items 1 and 3
        // match, getItem(0) returns item 1 and getItem(1) returns item 3.
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int resultCnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    if (position == resultCnt) {
                        return items.get(i);
                    }
                    resultCnt++;
                }
            }
            // Only for positions at or past the match count; defers to ArrayAdapter's lookup at
            // the raw position.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are rebound in full, including visibility and listeners, so no state
        // leaks from the previous row.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_search_friend, parent, false);
        }

        ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
        TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tv_friend = (TextView) view.findViewById(R.id.tv_friend);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_unconfirmed = (TextView) view.findViewById(R.id.tv_unconfirmed);
        AppCompatButton btn_add_friend = (AppCompatButton) view.findViewById(R.id.btn_add_friend);


        // Always passed to the loader with the base_url prefix; no_profile was set as the loader's
        // default in the constructor.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);

        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname(), getItem(position).getNickname_chosung()));
        // Existing friends ("Y") get the label and no button. The listener is cleared too, since a
        // recycled row may still hold one from a non-friend.
        if ("Y".equals(getItem(position).getFriend_fl())) {
            tv_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setVisibility(View.GONE);
            btn_add_friend.setOnClickListener(null);
        } else {
            tv_friend.setVisibility(View.GONE);
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends this single user as a JSON array of one Contact carrying phone and
                    // name.
                    ArrayList<Contact> contactsList = new ArrayList<>();

                    User item = getItem(position);
                    // Set before the task starts so onAddFriend knows which user to remove.
                    addingItem = item;
                    Contact contact = new Contact();

                    contact.setMobilePhone(item.getPhone());
                    contact.setName(item.getNickname());

                    contactsList.add(contact);

                    Gson gson = new Gson();
                    new AddFriendTask(getContext(), gson.toJson(contactsList), SearchFriendAdapter.this, true).execute();
                }
            });
        }
        tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));
        // The badge depends only on the constructor flag, not on the user.
        if (isShowReceive) {
            tv_unconfirmed.setVisibility(View.VISIBLE);
        } else {
            tv_unconfirmed.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Scans the visible rows through getCount and getItem, so the result is a filtered position,
     * and each getItem call re-walks the list. Section 0 matches a leading digit; other sections
     * match their character in mSections. With no match it tries the previous section, ending at
     * 0.
     */
    public int getPositionForSection(int section) {
        int position = 0;
        while (section >= 0) {
            for (int i = 0, count = getCount(); i < count; i++) {
                if (section == 0) {
                    // For numeric section
                    for (int j = 0; j <= 9; j++) {
                        if (!getItem(i).getNickname().equals("")) {
                            if (StringMatcher.match(String.valueOf(getItem(i).getNickname().charAt(0)), String.valueOf(j))) {
                                position = i;
                                return position;
                            }
                        }
                    }
                } else {
                    if (!getItem(i).getNickname().equals("")) {
                        if (StringMatcher.match(String.valueOf(getItem(i).getNickname().charAt(0)), String.valueOf(mSections.charAt(section)))) {
                            position = i;
                            return position;
                        }
                    }
                }
            }
            section--;
        }
        return position;
    }

    public int getSectionForPosition(int position) {
        // Reports section 0 for every position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per entry of mSections.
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
        // Triggers a re-query of getCount and getView under the new filter.
        notifyDataSetChanged();
    }

    @Override
    public void onAddFriend(RequestResult result, boolean isDialog) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                items.remove(addingItem);
                ToastUtil.show(getContext(), getContext().getString(R.string.add_friend_success_msg));
                if(getContext() instanceof SearchFriendActivity) {
                    ((SearchFriendActivity)getContext()).setAddedFriend(true);
                    ((SearchFriendActivity) getContext()).setCountText(getCount());
                }
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.add_friend_fail_msg));
            }
        }
        notifyDataSetChanged();
    }
}
