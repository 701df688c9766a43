/*
 * Shows users grouped by rank by reusing the group-by adapter unchanged. Each Rank becomes a Group
 * that carries the rank's id, its name and its users. Row taps still open authorities in the
 * screen's group passed through to the parent.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;

import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;

import java.util.ArrayList;

/**
 * Users under each rank, shown as the group-by adapter shows groups.
 */
public class AuthorityMemberRankByManagementAdapter extends AuthorityMemberGroupByManagementAdapter {

    public AuthorityMemberRankByManagementAdapter(Context context, ArrayList<Rank> items, Group group) {
        super(context, byRank(items), group);
    }

    /**
     * Builds one Group per rank, in rank order. The rank's users are added to the new Group's own
     * list rather than the rank's list being handed over.
     */
    private static ArrayList<Group> byRank(ArrayList<Rank> ranks) {
        ArrayList<Group> groups = new ArrayList<>();
        for (Rank rank : ranks) {
            Group g = new Group();
            g.setId(rank.getId());
            g.setGroup_nm(rank.getRank_nm());
            g.getUserList().addAll(rank.getUserList());
            groups.add(g);
        }
        return groups;
    }
}
