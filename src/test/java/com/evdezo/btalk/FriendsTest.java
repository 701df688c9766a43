package com.evdezo.btalk;

import android.content.Intent;
import android.widget.ListView;

import com.evdezo.btalk.activity.SelectFriendActivity;
import com.evdezo.btalk.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTest {

    /** A stored, approved member with this nickname and phone. */
    private User member(String nickname, String phone) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", 1L);
        row.put("userId", unique("u"));
        row.put("nickname", nickname);
        row.put("phone", phone);
        row.put("user_gb", 2L);
        row.put("user_st", "Y");
        server.db.insert("user", row);
        User u = new User();
        u.setId((Long) row.get("id"));
        u.setNickname(nickname);
        return u;
    }

    private static <T extends android.app.Activity> T started(Class<T> c, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        await(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter());
        return a;
    }

    /** Taps the row of this user (its view as the adapter makes it). */
    private static android.view.View click(ListView list, long userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((User) list.getAdapter().getItem(i)).getId() != userId) continue;
            android.view.View v = list.getAdapter().getView(i, null, list);
            v.performClick();
            return v;
        }
        throw new AssertionError("no row for " + userId);
    }

    @Test
    public void pickerKeepsLockedMembersAndReturnsThePicks() throws Exception {
        signIn("picker", 2, false);
        User inRoom = member(unique("가"), "01011110000"), picked = member(unique("나"), "01011110001");
        inRoom.setChecked(true);
        ArrayList<User> checkList = new ArrayList<>();
        checkList.add(inRoom);
        Intent intent = new Intent(activity, SelectFriendActivity.class).putExtra("checkList", checkList);
        SelectFriendActivity a = started(SelectFriendActivity.class, intent);
        ListView list = a.findViewById(android.R.id.list);

        click(list, inRoom.getId());
        click(list, picked.getId());
        shadowOf(a).clickMenuItem(R.id.action_complete);

        ShadowActivity s = shadowOf(a);
        assertEquals(android.app.Activity.RESULT_OK, s.getResultCode());
        ArrayList<User> result = (ArrayList<User>) s.getResultIntent().getSerializableExtra("checkList");
        assertEquals(2, result.size());
        assertTrue(result.get(0).isCheck() && result.get(1).isCheck());
    }
}
