package com.evdezo.btalk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.activity.AddBlockUserActivity;
import com.evdezo.btalk.activity.BlockUserActivity;
import com.evdezo.btalk.activity.FriendMultipleActivity;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.activity.SelectFriendActivity;
import com.evdezo.btalk.asyncTask.AddFavoriteTask;
import com.evdezo.btalk.asyncTask.AddFriendsTask;
import com.evdezo.btalk.asyncTask.DelFavoriteTask;
import com.evdezo.btalk.asyncTask.GetFriendsTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.asyncTask.UpdateFriendStTask;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.service.FriendSyncService;
import com.evdezo.btalk.utils.EncryptUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Db;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTest {

    /** A stored regular member (user_st R) with this nickname and phone. */
    private User member(String nickname, String phone, long chattinglocationId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", 1L);
        row.put("userId", unique("u"));
        row.put("nickname", nickname);
        row.put("phone", phone);
        row.put("user_gb", 2L);
        row.put("user_st", "R");
        if (chattinglocationId > 0) row.put("chattinglocation_id", chattinglocationId);
        server.db.insert("user", row);
        User u = new User();
        u.setId((Long) row.get("id"));
        u.setNickname(nickname);
        return u;
    }

    private static String phone() {
        return "010" + String.format("%08d", System.nanoTime() % 100000000);
    }

    private Map<String, Object> friendRow(long from, long to, String st) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("user_id", from);
        f.put("friend_id", to);
        f.put("friend_st", st);
        return server.db.insert("friend", f);
    }

    private static <T extends Activity> T started(Class<T> c, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        await(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter());
        return a;
    }

    /** The row of this user, as the list's adapter makes it. */
    private static View row(ListView list, long userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((User) list.getAdapter().getItem(i)).getId() == userId) return list.getAdapter().getView(i, null, list);
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pickerKeepsLockedMembersAndReturnsThePicks() throws Exception {
        signIn("picker", 2, false);
        User inRoom = member(unique("가"), "01011110000", 0), picked = member(unique("나"), "01011110001", 0);
        inRoom.setChecked(true);
        ArrayList<User> checkList = new ArrayList<>();
        checkList.add(inRoom);
        Intent intent = new Intent(activity, SelectFriendActivity.class).putExtra("checkList", checkList);
        SelectFriendActivity a = started(SelectFriendActivity.class, intent);
        ListView list = a.findViewById(android.R.id.list);

        row(list, inRoom.getId()).performClick();
        row(list, picked.getId()).performClick();
        shadowOf(a).clickMenuItem(R.id.action_complete);

        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        ArrayList<User> result = (ArrayList<User>) s.getResultIntent().getSerializableExtra("checkList");
        assertEquals(2, result.size());
        assertEquals(picked.getId(), result.get(1).getFriend_id());
    }

    @Test
    public void addingAFriendFromTheSearchRemovesThatRowAndCountsAgain() throws Exception {
        User me = signIn("finder", 2, false);
        User other = member(unique("다"), phone(), 0), stays = member(unique("라"), phone(), 0);
        SearchFriendActivity a = started(SearchFriendActivity.class, new Intent(activity, SearchFriendActivity.class));
        ListView list = a.findViewById(android.R.id.list);
        int before = list.getAdapter().getCount();

        row(list, other.getId()).findViewById(R.id.btn_add_friend).performClick();
        await(() -> server.db.find("friend", "user_id", me.getId(), "friend_id", other.getId()).isEmpty() ? null : true);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("R", server.db.find("friend", "user_id", me.getId(), "friend_id", other.getId()).get(0).get("friend_st"));
        assertEquals(before - 1, list.getAdapter().getCount());
        assertTrue(row(list, other.getId()) == null && row(list, stays.getId()) != null);
        assertEquals(a.getString(R.string.friend_count, before - 1), ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void editingFriendsDeletesThePickedFriendshipsWhicheverSideAsked() throws Exception {
        User me = signIn("editor", 2, false);
        User asked = member(unique("마"), "01022220001", 0), asker = member(unique("바"), "01022220002", 0);
        Map<String, Object> sent = friendRow(me.getId(), asked.getId(), "R"), received = friendRow(asker.getId(), me.getId(), "R");
        AtomicReference<ArrayList<User>> rows = new AtomicReference<>();
        User query = new User();
        query.setDel_fl("N");
        new GetFriendsTask(activity, query, rows::set).execute();
        Intent intent = new Intent(activity, FriendMultipleActivity.class).putExtra("items", await(rows));
        FriendMultipleActivity a = started(FriendMultipleActivity.class, intent);
        ListView list = a.findViewById(android.R.id.list);

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            assertFalse(((TextView) v.findViewById(R.id.tv_user_nm)).getText().toString().equals(me.getNickname()));
            v.performClick();
        }
        shadowOf(a).clickMenuItem(R.id.action_delete);
        confirm();
        await(() -> "Y".equals(received.get("del_fl")) ? true : null);

        assertEquals("Y", sent.get("del_fl"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void blockingRoomMembersListsThemUntilUnblocked() throws Exception {
        long location = Db.num(unique(""));
        User me = signIn("blocker", 2, false);
        User bad = member(unique("사"), "01033330001", location);
        ChattingRoom room = new ChattingRoom();
        room.setId(location);
        room.setRoom_type(5);
        room.setChattinglocation_id(location);
        BlockUserActivity blocks = started(BlockUserActivity.class, new Intent(activity, BlockUserActivity.class).putExtra("chattingRoom", room));
        assertEquals(0, ((ListView) blocks.findViewById(android.R.id.list)).getAdapter().getCount());

        shadowOf(blocks).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(blocks).getNextStartedActivityForResult().intent;
        AddBlockUserActivity picker = started(AddBlockUserActivity.class, add);
        row(picker.findViewById(android.R.id.list), bad.getId()).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_complete);
        await(() -> shadowOf(picker).getResultIntent());
        shadowOf(blocks).receiveResult(add, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView list = blocks.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 1 ? true : null);
        assertEquals(1, server.db.find("block_user", "user_id", me.getId(), "block_id", bad.getId(), "del_fl", "N").size());

        row(list, bad.getId()).findViewById(R.id.btn_del).performClick();
        confirm();
        await(() -> list.getAdapter().getCount() == 0 ? true : null);
        assertTrue(server.db.find("block_user", "user_id", me.getId(), "block_id", bad.getId(), "del_fl", "N").isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(blocks).getResultCode());
    }

    /** The phone's contacts as the sync reads them: display name and number. */
    public static class Contacts extends ContentProvider {
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : rows) c.addRow(row);
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private RequestResult sync() throws Exception {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = sent.size();
        Robolectric.buildService(FriendSyncService.class).create().startCommand(0, 1);
        Intent done = await(() -> sent.size() > before ? sent.get(sent.size() - 1) : null);
        assertEquals(StaticValues.FRIEND_SYNC_RECEIVE, done.getAction());
        return (RequestResult) done.getSerializableExtra("result");
    }

    @Test
    public void contactSyncBefriendsTheUsersWithThoseDigitsOnce() throws Exception {
        User me = signIn("sync", 2, false);
        String n = phone().substring(3);
        User known = member(unique("아"), "010" + n, 0);
        Contacts.rows = new String[][]{{"아는 사람", "010-" + n.substring(0, 4) + "-" + n.substring(4)}, {"모르는 사람", "010-" + n.substring(0, 4)}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        assertEquals("1", sync().get_RESULT());
        assertEquals("R", server.db.find("friend", "user_id", me.getId(), "friend_id", known.getId()).get(0).get("friend_st"));
        assertEquals("0", sync().get_RESULT());
    }

    private User login(User u) throws Exception {
        User l = new User();
        l.setUserId(u.getUserId());
        l.setUser_pw(EncryptUtil.getEncMD5("pw1234"));
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, l, (list, x) -> r.set(list)).execute();
        return MainApplication.mUser = await(r).get(0);
    }

    private String push(String regId, String key) {
        for (Server.Push p : server.pushes) if (p.to.equals(regId)) return p.data.get(key);
        return null;
    }

    @Test
    public void onlyTheAskedUserAcceptsARequestAndEachSideIsTold() throws Exception {
        User asked = signIn("asked", 2, false), asker = signIn("asker", 2, false);
        for (User u : new User[]{asked, asker}) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("user_id", u.getId());
            d.put("reg_id", "reg-" + u.getUserId());
            server.db.insert("device", d);
        }
        AtomicReference<RequestResult> sent = new AtomicReference<>();
        new AddFriendsTask(activity, asked.getId(), sent::set).execute();
        assertEquals("0", await(sent).get_STATUS());
        Map<String, Object> row = server.db.find("friend", "user_id", asker.getId(), "friend_id", asked.getId()).get(0);
        assertEquals("S", row.get("friend_st"));
        assertEquals("S", push("reg-" + asked.getUserId(), "friend_st"));

        AtomicReference<RequestResult> own = new AtomicReference<>(), answer = new AtomicReference<>();
        new UpdateFriendStTask(activity, Db.num(row.get("id")), "R", (result, id) -> own.set(result)).execute();
        assertEquals("1", await(own).get_STATUS());
        login(asked);
        new UpdateFriendStTask(activity, Db.num(row.get("id")), "R", (result, id) -> answer.set(result)).execute();
        assertEquals("0", await(answer).get_STATUS());
        assertEquals("R", row.get("friend_st"));
        assertEquals(asked.getNickname(), push("reg-" + asker.getUserId(), "friend_nickname"));
        assertEquals("Y", search(asker.getId(), "").get(0).getFriend_fl());
    }

    private ArrayList<User> search(long id, String orderBy) throws Exception {
        User q = new User();
        q.setDel_fl("N");
        q.setId(id);
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new GetUserListTask(activity, q, orderBy, r::set).execute();
        return await(r);
    }

    private String favorite(boolean add, User target, int type) throws Exception {
        AtomicReference<RequestResult> r = new AtomicReference<>();
        if (add) new AddFavoriteTask(activity, String.valueOf(target.getId()), type, (x, id, t) -> r.set(x)).execute();
        else new DelFavoriteTask(activity, String.valueOf(target.getId()), type, (x, id, t) -> r.set(x)).execute();
        return await(r).get_STATUS();
    }

    @Test
    public void likesAndFavouritesAreCountedPerUserAndNeverOnOneself() throws Exception {
        User me = signIn("liker", 2, false);
        User star = member(unique("자"), "01044440001", 0);
        assertEquals("0", favorite(true, star, 1));
        assertEquals("1", favorite(true, me, 2));
        User seen = search(star.getId(), "").get(0);
        assertTrue("Y".equals(seen.getLike_fl()) && seen.getLike_cnt() == 1 && "N".equals(seen.getFavorite_fl()));

        assertEquals("0", favorite(false, star, 1));
        seen = search(star.getId(), "").get(0);
        assertTrue("N".equals(seen.getLike_fl()) && seen.getLike_cnt() == 0);
    }
}
