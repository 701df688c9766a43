/*
 * A flat, filterable user list with a fast-scroll section index. The constructor builds the index
 * from the initial consonant of each nickname, in list order. setSearchText rebuilds the visible
 * subset from the full list, and getView highlights the search text in each nickname.
 * openAuthority is the launcher that both grouped adapters share.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddAuthorityActivity;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;

import java.util.ArrayList;

/**
 * Users in one list, indexed and searched by nickname (Korean initials too) or phone. A row opens
 * the user's authorities in the group.
 */
public class AuthorityMemberManagementAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * Full list, kept as given; filtering reads it and never changes it.
     */
    private ArrayList<User> items;
    /**
     * Visible subset that getCount and getItem read; it starts as the very same list object as
     * items.
     */
    private ArrayList<User> shown;
    private Group group;
    /**
     * An empty or blank value means no filter. setSearchText calls trim on it, so callers pass
     * non-null text.
     */
    private String searchText = "";
    /**
     * Parallel lists: sections.get(k) first occurs at position sectionPositions.get(k) of the
     * unfiltered list.
     */
    private ArrayList<String> sections = new ArrayList<>();
    private ArrayList<Integer> sectionPositions = new ArrayList<>();

    public AuthorityMemberManagementAdapter(Context context, ArrayList<User> items, Group group) {
        // ArrayAdapter is handed items, but getCount and getItem are overridden to read shown
        // instead.
        super(context, R.layout.adapter_member_management, items);
        this.items = items;
        this.shown = items;
        this.group = group;
        for (int i = 0; i < items.size(); i++) {
            String nickname = items.get(i).getNickname();
            // A null or empty nickname gets no section.
            String initial = nickname == null || nickname.equals("") ? "" : IndexUtil.getChoSung(nickname);
            // Only the first occurrence of an initial is recorded. For initials A, B, A at
            // positions 0, 1, 2 this gives sections [A, B] with positions [0, 1].
            if (!initial.equals("") && !sections.contains(initial)) {
                sections.add(initial);
                sectionPositions.add(i);
            }
        }
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // A fresh list is built rather than clearing shown, because shown may still be the items
        // object, and clearing it would empty the full list.
        shown = new ArrayList<>();
        for (User u : items) {
            // A blank search keeps every user; otherwise a user stays when the nickname or the
            // phone matches.
            if (searchText.trim().equals("") || StringMatcher.match(u.getNickname(), searchText) || StringMatcher.match(u.getPhone(), searchText)) {
                shown.add(u);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public User getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.adapter_member_management, parent, false);
        }
        final User user = getItem(position);
        ((TextView) v.findViewById(R.id.tv_user_nm)).setText(SearchUtil.searchHighlight(searchText, user.getNickname(), IndexUtil.getChoSungList(user.getNickname())));
        ((TextView) v.findViewById(R.id.tv_info)).setText(user.getRank_nm());
        ((TextView) v.findViewById(R.id.tv_phone)).setText(PhoneNumberUtils.formatNumber(user.getPhone()));
        v.findViewById(R.id.view_more).setVisibility(View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAuthority(getContext(), group, user);
            }
        });
        return v;
    }

    /** Opens AddAuthorityActivity for the user in the group; the grouped adapters use it too. */
    static void openAuthority(Context context, Group group, User user) {
        Intent intent = new Intent(context, AddAuthorityActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("item", user);
        context.startActivity(intent);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int section) {
        // Stored positions index the unfiltered list, so while a search is active, or for an
        // out-of-range section, it jumps to the top. With sections [A, B] and no search, section 1
        // gives position 1.
        return searchText.trim().equals("") && section < sectionPositions.size() ? sectionPositions.get(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }
}
