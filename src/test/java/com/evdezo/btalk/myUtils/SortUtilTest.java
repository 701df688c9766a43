/*
 * Checks how SortUtil buckets users and chat rooms into Group and Rank sections for list display.
 * Inputs are parsed from JSON the same way the server lists arrive. The Robolectric context
 * supplies the R.string.no_input label used for the bucket of items that lack a group or rank.
 * Buckets appear in the order shown below, with that unassigned bucket last.
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SortUtilTest {
    /**
     * Robolectric's application context; the tests need it only for string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Users as the tasks parse them from the server's list. */
    private static ArrayList<User> users(String json) {
        // Gson fills fields by name, so keys missing from the JSON leave those User fields unset.
        return new Gson().fromJson(json, new TypeToken<ArrayList<User>>() {}.getType());
    }

    private static String names(ArrayList<User> list) {
        StringBuilder sb = new StringBuilder();
        for (User u : list) sb.append(u.getNickname());
        return sb.toString();
    }

    @Test
    public void groupByPutsAUserInEachOfHisGroupsAndTheUngroupedLast() {
        // group_ids and group_nms are comma lists paired by position, so "3,1" with "영업,개발" places
        // 가 in group 3 and in group 1. 다 has no group fields, and 라 has empty strings; both end up
        // in the unassigned bucket.
        ArrayList<User> list = users("[{nickname:'가',group_ids:'3,1',group_nms:'영업,개발',isCheck:true},"
                + "{nickname:'나',group_ids:'1',group_nms:'개발'},{nickname:'다',isCheck:true},{nickname:'라',group_ids:'',group_nms:''}]");
        ArrayList<Group> groups = SortUtil.convertGroupBy(context, list);
        // Three buckets: 영업 (3) holding 가, 개발 (1) holding 가 and 나, and no_input holding 다 and 라.
        // Groups follow the order their ids are first seen.
        assertEquals(3, groups.size());
        assertEquals("영업", groups.get(0).getGroup_nm());
        assertEquals(3L, groups.get(0).getId());
        assertEquals("가", names(groups.get(0).getUserList()));
        // The group is checked when its only user is checked. 개발 is not, because 나 in it is
        // unchecked.
        assertTrue(groups.get(0).isCheck());
        assertEquals("개발", groups.get(1).getGroup_nm());
        assertEquals("가나", names(groups.get(1).getUserList()));
        assertFalse(groups.get(1).isCheck());
        assertEquals(context.getString(R.string.no_input), groups.get(2).getGroup_nm());
        assertEquals("다라", names(groups.get(2).getUserList()));
    }

    @Test
    public void rankByOrdersByLevelAndPutsUsersWithoutRankLast() {
        // 나 and 라 share rank_id 7 and fall into one bucket. 다 has rank_level 1, and 가 has no rank.
        ArrayList<User> list = users("[{nickname:'가'},{nickname:'나',rank_id:7,rank_nm:'과장',rank_level:2},"
                + "{nickname:'다',rank_id:4,rank_nm:'부장',rank_level:1},{nickname:'라',rank_id:7,rank_nm:'과장',rank_level:2}]");
        ArrayList<Rank> ranks = SortUtil.convertRankBy(context, list);
        // Order is by rank_level: 부장 (level 1), then 과장 (id 7, level 2, users 나 and 라), then
        // no_input holding 가.
        assertEquals(3, ranks.size());
        assertEquals("부장", ranks.get(0).getRank_nm());
        assertEquals("다", names(ranks.get(0).getUserList()));
        assertEquals(7L, ranks.get(1).getId());
        assertEquals("나라", names(ranks.get(1).getUserList()));
        assertEquals(context.getString(R.string.no_input), ranks.get(2).getRank_nm());
        assertEquals("가", names(ranks.get(2).getUserList()));
    }

    @Test
    public void chattingRoomsGroupByTheFieldsOfTheirType() {
        // Type 1 rooms are grouped by the single member_group_id, while type 2 uses the
        // member_group_ids list and ignores member_group_id 9. The type 3 room and the room with
        // an empty id both land in the unassigned bucket.
        ArrayList<ChattingRoom> rooms = new Gson().fromJson("[{title:'1:1',room_type:1,member_group_id:'5',member_group_nm:'개발'},"
                + "{title:'단체',room_type:2,member_group_ids:'6,5',member_group_nms:'영업,개발',member_group_id:'9',member_group_nm:'x'},"
                + "{title:'기타',room_type:3,member_group_ids:'5',member_group_nms:'개발'},{title:'무소속',room_type:1,member_group_id:''}]",
                new TypeToken<ArrayList<ChattingRoom>>() {}.getType());
        ArrayList<Group> groups = SortUtil.convertChattingRoomGroupBy(context, rooms);
        // Buckets: group 5 (the 1:1 room and 단체), group 6 (영업, holding 단체), and no_input (기타 and
        // 무소속). Group 5 comes first because the 1:1 room lists it first.
        assertEquals(3, groups.size());
        assertEquals(5L, groups.get(0).getId());
        assertEquals(2, groups.get(0).getChattingRoomList().size());
        assertEquals("영업", groups.get(1).getGroup_nm());
        assertEquals("단체", groups.get(1).getChattingRoomList().get(0).getTitle());
        assertEquals(context.getString(R.string.no_input), groups.get(2).getGroup_nm());
        assertEquals(2, groups.get(2).getChattingRoomList().size());
    }
}
