/*
 * Regroups flat lists of users or chat rooms under Rank or Group headers. Each convert method
 * walks the input once, finds a header by id with a linear scan or creates one, and appends the
 * item to it. A catch-all header with id 0, named by R.string.no_input, is appended at the end
 * only if it received an item, and each header's check flag is then set from its users' flags.
 * Ranks are sorted by level while groups keep first-seen order; sortGroup_nm orders a copy by
 * name.
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.User;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtil {
    /**
     * Each user goes into exactly one rank, found by scanning the ranks built so far, so the work
     * grows with users times ranks.
     */
    public static ArrayList<Rank> convertRankBy(Context context, ArrayList<User> friendList){
        ArrayList<Rank> resultList = new ArrayList<>();

        Rank noRank = new Rank();
        noRank.setId(0L);
        noRank.setRank_nm(context.getString(R.string.no_input));
        noRank.setLevel(0L);

        // Users are grouped by rank_id in ascending rank level; users without a rank come last.
        for (User user : friendList) {
            // A rank_id of 0 or below sends the user straight to noRank; otherwise the scan below
            // looks for an existing rank with that id.
            Rank rank = user.getRank_id() > 0 ? null : noRank;
            for (int r = 0; rank == null && r < resultList.size(); r++) {
                if (resultList.get(r).getId() == user.getRank_id()) rank = resultList.get(r);
            }
            if (rank == null) {
                // The first user seen with a given rank_id supplies that rank's name and level.
                rank = new Rank();
                rank.setId(user.getRank_id());
                rank.setRank_nm(user.getRank_nm());
                rank.setLevel(user.getRank_level());
                resultList.add(rank);
            }
            rank.getUserList().add(user);
        }
        // Sorting runs before noRank is appended, so noRank stays last whatever its level.
        // Collections.sort is stable, so equal levels keep first-seen order, e.g. levels 3, 1, 3
        // become 1, 3, 3.
        Collections.sort(resultList, new Comparator<Rank>() {
            @Override
            public int compare(Rank lhs, Rank rhs) {
                return lhs.getLevel() < rhs.getLevel() ? -1 : (lhs.getLevel() == rhs.getLevel() ? 0 : 1);
            }
        });
        if (noRank.getUserList().size() > 0) {
            resultList.add(noRank);
        }

        // A header is checked only when every user in it is checked.
        for(int i = 0 ; i < resultList.size() ; i ++){
            boolean isChecked = true;
            for(int j = 0 ; j < resultList.get(i).getUserList().size() ; j++){
                if(resultList.get(i).getUserList().get(j).isCheck() == false){
                    isChecked = false;
                    break;
                }
            }

            resultList.get(i).setCheck(isChecked);
        }

        return resultList;
    }

    /**
     * A user listing several group ids is added to each of those groups, so one User object can
     * appear under several headers. Example: A with "3,5" and "Team,Club", then B with "5", gives
     * group 3 [A] and group 5 [A, B].
     */
    public static ArrayList<Group> convertGroupBy(Context context, ArrayList<User> friendList){
        ArrayList<Group> resultList = new ArrayList<>();

        Group noGroup = new Group();
        noGroup.setId(0L);
        noGroup.setGroup_nm(context.getString(R.string.no_input));
        noGroup.setLevel(0L);

        for(int i = 0 ; i < friendList.size() ; i++){
            User user = friendList.get(i);

            String group_ids = user.getGroup_ids();
            String group_nms = user.getGroup_nms();
            // Null or empty group_ids puts the user in noGroup. Otherwise group_nms must hold a
            // name at every index of group_ids, and each id must parse as a long, or Long.valueOf
            // throws NumberFormatException.
            if(user.getGroup_ids() != null && !user.getGroup_ids().equals("")){
                String[] groupIds = group_ids.split(",");
                String[] groupNms = group_nms.split(",");

                // 그룹 추가
                for(int j = 0 ; j < groupIds.length ; j++){

                    boolean isContainGroup = false;
                    int nIsContainGroup = 0;
                    for(int g = 0 ; g < resultList.size() ; g++){
                        // The scan has no break, so the last match wins, but ids in resultList are
                        // unique because a group is only added when absent.
                        if(resultList.get(g).getId() == Long.valueOf(groupIds[j]).longValue()){
                            isContainGroup = true;
                            nIsContainGroup = g;
                        }
                    }
                    if(isContainGroup == false){
                        Group new_group = new Group();
                        new_group.setId(Long.valueOf(groupIds[j]));
                        // The name comes from the first user that mentions the group; names given
                        // by later users for the same id are ignored.
                        new_group.setGroup_nm(groupNms[j]);
                        resultList.add(new_group);

                        nIsContainGroup = resultList.size() - 1;
                    }

                    resultList.get(nIsContainGroup).getUserList().add(user);

                }
            }
            else{
                noGroup.getUserList().add(user);
            }
        }

        if(noGroup.getUserList().size() > 0){
            resultList.add(noGroup);
        }

        for(int i = 0 ; i < resultList.size() ; i ++){
            boolean isChecked = true;
            for(int j = 0 ; j < resultList.get(i).getUserList().size() ; j++){
                if(resultList.get(i).getUserList().get(j).isCheck() == false){
                    isChecked = false;
                    break;
                }
            }

            resultList.get(i).setCheck(isChecked);
        }

        return resultList;
    }

    /**
     * Groups rooms the way convertGroupBy groups users, adding each room to the chatting room list
     * of every group it names.
     */
    public static ArrayList<Group> convertChattingRoomGroupBy(Context context, ArrayList<ChattingRoom> chattingList){
        ArrayList<Group> resultList = new ArrayList<>();

        Group noGroup = new Group();
        noGroup.setId(0L);
        noGroup.setGroup_nm(context.getString(R.string.no_input));
        noGroup.setLevel(0L);

        for(int i = 0 ; i < chattingList.size() ; i++){
            ChattingRoom room = chattingList.get(i);

            String group_ids = "";
            String group_nms = "";
            // Type 1 rooms read the singular member group fields and types 2 and 4 the plural
            // ones; any other type keeps the empty strings and goes to noGroup.
            if(room.getRoom_type() == 1){
                group_ids = room.getMember_group_id();
                group_nms = room.getMember_group_nm();
            }
            else if(room.getRoom_type() == 2 || room.getRoom_type() == 4){
                group_ids = room.getMember_group_ids();
                group_nms = room.getMember_group_nms();
            }

            if(group_ids == null || group_ids.equals("")) {
                noGroup.getChattingRoomList().add(room);
            }
            else {
                String[] groupIds = group_ids.split(",");
                String[] groupNms = group_nms.split(",");

                // 그룹 추가
                for(int j = 0 ; j < groupIds.length ; j++){

                    boolean isContainGroup = false;
                    int nIsContainGroup = 0;
                    for(int g = 0 ; g < resultList.size() ; g++){
                        if(resultList.get(g).getId() == Long.valueOf(groupIds[j]).longValue()){
                            isContainGroup = true;
                            nIsContainGroup = g;
                        }
                    }
                    if(isContainGroup == false){
                        Group new_group = new Group();
                        new_group.setId(Long.valueOf(groupIds[j]));
                        new_group.setGroup_nm(groupNms[j]);
                        resultList.add(new_group);

                        nIsContainGroup = resultList.size() - 1;
                    }

                    resultList.get(nIsContainGroup).getChattingRoomList().add(room);
                }
            }
        }

        if(noGroup.getChattingRoomList().size() > 0){
            resultList.add(noGroup);
        }

        // The check flag here is taken from each group's user list, not from the rooms added
        // above.
        for(int i = 0 ; i < resultList.size() ; i ++){
            boolean isChecked = true;
            for(int j = 0 ; j < resultList.get(i).getUserList().size() ; j++){
                if(resultList.get(i).getUserList().get(j).isCheck() == false){
                    isChecked = false;
                    break;
                }
            }

            resultList.get(i).setCheck(isChecked);
        }

        return resultList;
    }

    public static ArrayList<Group> sortGroup_nm(ArrayList<Group> groupList){
        // Shallow clone: a new ArrayList holding the same Group objects, leaving groupList's order
        // as it was.
        ArrayList<Group> clone = (ArrayList<Group>)groupList.clone();

        Collections.sort(clone, new Comparator<Group>() {
            // A Collator for the default locale orders names by that language's rules instead of
            // raw char codes.
            private Collator collator = Collator.getInstance();
            @Override
            public int compare(Group lhs, Group rhs) {
                return collator.compare(lhs.getGroup_nm(), rhs.getGroup_nm());
            }
        });

        return clone;
    }
}
