/*
 * Robolectric tests that drive the app's friend, block, contact-sync, nearby-user, store-account
 * and profile screens against the in-process `server`, then check both what the screens show and
 * the rows left in `server.db`. Small builders insert rows straight into the database. `member`
 * adds users and `friendRow` adds friendships. `started`, `host` and `profile` open a screen and
 * block until its list adapter or root view is ready. `confirm` then presses the positive button
 * of whatever `AlertDialog` the screen raised. Several tests keep the maps that `insert` returned
 * and read them again after the app acts, so they expect the server to update those same maps in
 * place. The lambdas passed to `await` yield null until their condition holds.
 */
package com.evdezo.btalk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.activity.AddBlockUserActivity;
import com.evdezo.btalk.activity.BlockUserActivity;
import com.evdezo.btalk.activity.FriendMultipleActivity;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.activity.SelectFriendActivity;
import com.evdezo.btalk.activity.StoreManagementActivity;
import com.evdezo.btalk.activity.UserDetailsActivity;
import com.evdezo.btalk.asyncTask.GetFriendsTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.asyncTask.UpdateFriendStTask;
import com.evdezo.btalk.dialog.AddUserMapDialog;
import com.evdezo.btalk.fragment.FriendFragment;
import com.evdezo.btalk.fragment.LocationUserFragment;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.service.FriendSyncService;
import com.evdezo.btalk.utils.EncryptUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Inserts a regular member (`user_st` "R", `user_gb` 2) and hands back a `User` holding
        // only id and nickname; the phone stays in the database row only.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", 1L);
        row.put("userId", unique("u"));
        row.put("nickname", nickname);
        row.put("phone", phone);
        row.put("user_gb", 2L);
        row.put("user_st", "R");
        // A `chattinglocationId` of 0 or less leaves the column unset, so the member belongs to no
        // location and is absent from location-based lists.
        if (chattinglocationId > 0) row.put("chattinglocation_id", chattinglocationId);
        server.db.insert("user", row);
        User u = new User();
        // The id is read back from the same map after `insert`, so this relies on the insert
        // writing the new id into `row`.
        u.setId((Long) row.get("id"));
        u.setNickname(nickname);
        return u;
    }

    private static String phone() {
        // Builds "010" plus the last eight digits of `System.nanoTime()`, zero padded. For
        // example, a nanoTime ending in 123456789 gives 23456789 and the number "01023456789". Two
        // calls collide only if their nanoTime values share those last eight digits.
        return "010" + String.format("%08d", System.nanoTime() % 100000000);
    }

    private Map<String, Object> friendRow(long from, long to, String st) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("user_id", from);
        f.put("friend_id", to);
        f.put("friend_st", st);
        // The returned map is the stored row; tests keep it to read `friend_st` and `del_fl` after
        // the app changes them.
        return server.db.insert("friend", f);
    }

    private static <T extends Activity> T started(Class<T> c, Intent intent) throws Exception {
        // `setup()` runs create, start and resume; the `await` then holds until the list has an
        // adapter, i.e. the screen's data load has delivered.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        await(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter());
        return a;
    }

    /** The row of this user, as the list's adapter makes it. */
    private static View row(ListView list, long userId) {
        // Scans adapter items by id and builds a detached view with `getView(i, null, list)`.
        // Clicks on it fire the listeners the adapter wires up there. A null return means no item
        // has that id, which tests use to prove a row was removed.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((User) list.getAdapter().getItem(i)).getId() == userId) return list.getAdapter().getView(i, null, list);
        return null;
    }

    private static void confirm() throws Exception {
        // Waits until the newest dialog is an `AlertDialog`, since the screens show it only after
        // their own async work. After the click, idling the main looper runs whatever the positive
        // button posted.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerKeepsLockedMembersAndReturnsThePicks() throws Exception {
        signIn("picker", 2, false);
        User inRoom = member(unique("가"), "01011110000", 0), picked = member(unique("나"), "01011110001", 0);
        // Marked checked before it is passed in, so the picker treats this member as already in
        // the room.
        inRoom.setChecked(true);
        ArrayList<User> checkList = new ArrayList<>();
        checkList.add(inRoom);
        Intent intent = new Intent(activity, SelectFriendActivity.class).putExtra("checkList", checkList);
        SelectFriendActivity a = started(SelectFriendActivity.class, intent);
        ListView list = a.findViewById(android.R.id.list);

        // Clicking the pre-checked row must leave it checked; if the click unchecked it, the
        // result would hold one user instead of the two asserted below.
        row(list, inRoom.getId()).performClick();
        row(list, picked.getId()).performClick();
        shadowOf(a).clickMenuItem(R.id.action_complete);

        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        ArrayList<User> result = (ArrayList<User>) s.getResultIntent().getSerializableExtra("checkList");
        assertEquals(2, result.size());
        // The newly picked member comes after the locked one and carries its user id in
        // `friend_id`.
        assertEquals(picked.getId(), result.get(1).getFriend_id());
    }

    @Test
    public void addingAFriendFromTheSearchRemovesThatRowAndCountsAgain() throws Exception {
        User me = signIn("finder", 2, false);
        User other = member(unique("다"), phone(), 0), stays = member(unique("라"), phone(), 0);
        SearchFriendActivity a = started(SearchFriendActivity.class, new Intent(activity, SearchFriendActivity.class));
        ListView list = a.findViewById(android.R.id.list);
        // The count is taken after the first load so the `await` below can detect the refresh
        // after adding.
        int before = list.getAdapter().getCount();

        row(list, other.getId()).findViewById(R.id.btn_add_friend).performClick();
        await(() -> list.getAdapter().getCount() < before ? true : null);

        // Adding from the search stores the friendship directly as "R", with no "S" request step.
        assertEquals("R", server.db.find("friend", "user_id", me.getId(), "friend_id", other.getId()).get(0).get("friend_st"));
        assertEquals(before - 1, list.getAdapter().getCount());
        assertTrue(row(list, other.getId()) == null && row(list, stays.getId()) != null);
        // The header count is re-rendered with the new total, e.g. 5 results before adding gives
        // "friend_count" formatted with 4.
        assertEquals(a.getString(R.string.friend_count, before - 1), ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        // RESULT_OK tells the calling screen that the friend list changed.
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
        // Loads my undeleted friendships, which the edit screen expects as its "items" extra.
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
        await(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK ? true : null);

        // Both stored rows must be soft-deleted through `del_fl` "Y".
        assertEquals("Y", received.get("del_fl"));
        assertEquals("Y", sent.get("del_fl"));
    }

    @Test
    public void blockingRoomMembersListsThemUntilUnblocked() throws Exception {
        // `unique("")` is turned into a number and used both as the room id and as the location id
        // the blocked member shares.
        long location = Db.num(unique(""));
        User me = signIn("blocker", 2, false);
        User bad = member(unique("사"), "01033330001", location);
        ChattingRoom room = new ChattingRoom();
        room.setId(location);
        room.setRoom_type(5);
        room.setChattinglocation_id(location);
        BlockUserActivity blocks = started(BlockUserActivity.class, new Intent(activity, BlockUserActivity.class).putExtra("chattingRoom", room));
        // No one is blocked yet, so the list starts empty.
        assertEquals(0, ((ListView) blocks.findViewById(android.R.id.list)).getAdapter().getCount());

        shadowOf(blocks).clickMenuItem(R.id.action_add);
        // The add menu item starts the picker for a result. The test opens that picker itself from
        // the captured intent and hands its result back with `receiveResult`, because Robolectric
        // does not deliver results between separately built activities.
        Intent add = shadowOf(blocks).getNextStartedActivityForResult().intent;
        AddBlockUserActivity picker = started(AddBlockUserActivity.class, add);
        row(picker.findViewById(android.R.id.list), bad.getId()).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_complete);
        await(() -> shadowOf(picker).getResultIntent());
        shadowOf(blocks).receiveResult(add, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView list = blocks.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 1 ? true : null);
        // Exactly one live (`del_fl` "N") block row must exist for this pair, so picking did not
        // insert twice.
        assertEquals(1, server.db.find("block_user", "user_id", me.getId(), "block_id", bad.getId(), "del_fl", "N").size());

        row(list, bad.getId()).findViewById(R.id.btn_del).performClick();
        confirm();
        await(() -> list.getAdapter().getCount() == 0 ? true : null);
        // Unblocking leaves no live block row for the pair.
        assertTrue(server.db.find("block_user", "user_id", me.getId(), "block_id", bad.getId(), "del_fl", "N").isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(blocks).getResultCode());
    }

    /** The phone's contacts as the sync reads them: display name and number. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared static state: each test that installs this provider sets the rows first, and
         * later queries see whatever was set last.
         */
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection and sort are ignored, so every row is returned. `MatrixCursor.addRow`
            // throws if a row's length differs from the projection's, so callers must ask for
            // exactly two columns.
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
        // Only broadcasts after this count are considered, so results from earlier syncs are not
        // mistaken for this one.
        int before = sent.size();
        // Starts the service directly with start id 1; the sync reports back through a broadcast
        // rather than a return value.
        Robolectric.buildService(FriendSyncService.class).create().startCommand(0, 1);
        Intent done = await(() -> sent.size() > before ? sent.get(sent.size() - 1) : null);
        assertEquals(StaticValues.FRIEND_SYNC_RECEIVE, done.getAction());
        // The broadcast carries the server's `RequestResult` under "result".
        return (RequestResult) done.getSerializableExtra("result");
    }

    @Test
    public void contactSyncBefriendsTheUsersWithThoseDigitsOnce() throws Exception {
        User me = signIn("sync", 2, false);
        // Keeps the eight random digits so the contact can be written with dashes while the member
        // is stored without them.
        String n = phone().substring(3);
        User known = member(unique("아"), "010" + n, 0);
        // Taking the digits 23456789 as an example, the first contact reads "010-2345-6789" and
        // should match the member. The second reads "010-2345", has too few digits and matches no
        // one.
        Contacts.rows = new String[][]{{"아는 사람", "010-" + n.substring(0, 4) + "-" + n.substring(4)}, {"모르는 사람", "010-" + n.substring(0, 4)}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        // The first sync reports "1" and creates an accepted friendship; running it again reports
        // "0", so an existing friend is not added twice.
        assertEquals("1", sync().get_RESULT());
        assertEquals("R", server.db.find("friend", "user_id", me.getId(), "friend_id", known.getId()).get(0).get("friend_st"));
        assertEquals("0", sync().get_RESULT());
    }

    private User login(User u) throws Exception {
        User l = new User();
        l.setUserId(u.getUserId());
        // The password is sent as the MD5 of "pw1234", hashed on the client as `EncryptUtil` does.
        l.setUser_pw(EncryptUtil.getEncMD5("pw1234"));
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, l, (list, x) -> r.set(list)).execute();
        // The first user the login returns becomes `MainApplication.mUser`, the app's current
        // user, for the calls that follow.
        return MainApplication.mUser = await(r).get(0);
    }

    private String push(String regId, String key) {
        // Returns the value `key` holds in the first recorded push addressed to `regId`, or null
        // when nothing was sent to it.
        for (Server.Push p : server.pushes) if (p.to.equals(regId)) return p.data.get(key);
        return null;
    }

    @Test
    public void onlyTheAskedUserAcceptsARequestAndEachSideIsTold() throws Exception {
        // The second `signIn` leaves `asker` as the signed-in user, so the request below comes
        // from asker, as the stored row's `user_id` confirms.
        User asked = signIn("asked", 2, false), asker = signIn("asker", 2, false);
        for (User u : new User[]{asked, asker}) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("user_id", u.getId());
            d.put("reg_id", "reg-" + u.getUserId());
            // Each user gets a device row with a known reg id so the pushes sent to them can be
            // found by `push`.
            server.db.insert("device", d);
        }
        ProfileDetailsActivity profile = profile(ProfileDetailsActivity.class, new Intent(activity, ProfileDetailsActivity.class).putExtra("item", asked));
        assertTrue(requestItem(profile).isVisible());
        shadowOf(profile).clickMenuItem(R.id.action_request_friend);
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(profile.getString(R.string.request_friend_success_msg), ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = server.db.find("friend", "user_id", asker.getId(), "friend_id", asked.getId()).get(0);
        assertEquals("S", row.get("friend_st"));
        // The asked user's device receives a push carrying `friend_st` "S".
        assertEquals("S", push("reg-" + asked.getUserId(), "friend_st"));

        AtomicReference<RequestResult> own = new AtomicReference<>(), answer = new AtomicReference<>();
        // The asker tries to accept its own request and gets status "1".
        new UpdateFriendStTask(activity, Db.num(row.get("id")), "R", (result, id) -> own.set(result)).execute();
        assertEquals("1", await(own).get_STATUS());
        login(asked);
        // After switching to the asked user, the same update gets status "0", and only then is the
        // row "R".
        new UpdateFriendStTask(activity, Db.num(row.get("id")), "R", (result, id) -> answer.set(result)).execute();
        assertEquals("0", await(answer).get_STATUS());
        assertEquals("R", row.get("friend_st"));
        assertEquals(asked.getNickname(), push("reg-" + asker.getUserId(), "friend_nickname"));
        // The asker's user record now reports the pair as friends.
        assertEquals("Y", search(asker.getId(), "").get(0).getFriend_fl());
        // Once they are friends, the request item is hidden on the other's profile.
        assertFalse(requestItem(profile(ProfileDetailsActivity.class, new Intent(activity, ProfileDetailsActivity.class).putExtra("item", asker))).isVisible());
    }

    /** The profile's friend request item, once the loaded user has set the menu. */
    private static android.view.MenuItem requestItem(Activity profile) {
        // Idles the main looper so the menu update posted after the user loads has run before the
        // item is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_request_friend);
    }

    private ArrayList<User> search(long id, String orderBy) throws Exception {
        User q = new User();
        q.setDel_fl("N");
        q.setId(id);
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        // An empty `orderBy` leaves ordering to the server.
        new GetUserListTask(activity, q, orderBy, r::set).execute();
        return await(r);
    }

    @Test
    public void aProfileOpenedByUserIdCountsAHitButOnesOwnDoesNot() throws Exception {
        User me = signIn("viewer", 2, false);
        User other = member(unique("타"), phone(), 0);
        // Opens my own profile (by "item") and then the other's (by "user_id"); only the second
        // should count a visit.
        Robolectric.buildActivity(ProfileDetailsActivity.class, new Intent(activity, ProfileDetailsActivity.class).putExtra("item", me)).setup();
        Robolectric.buildActivity(ProfileDetailsActivity.class, new Intent(activity, ProfileDetailsActivity.class).putExtra("user_id", other.getId())).setup();
        // Waits until the other's `hit_cnt` is set, meaning the hit request has been processed.
        await(() -> server.db.get("user", other.getId()).get("hit_cnt"));
        // One hits row for me means opening my own profile recorded nothing.
        assertEquals(1, server.db.find("hits", "user_id", me.getId()).size());
        assertEquals(1L, Db.num(server.db.get("user", other.getId()).get("hit_cnt")));
    }

    @Test
    public void nearbyUsersListMeFirstThenTheNearestInMetres() throws Exception {
        long location = Db.num(unique(""));
        User me = signIn("near", 2, false);
        User far = member(unique("차"), phone(), location), near = member(unique("카"), phone(), location);
        Object[][] places = {{me, 37.6}, {far, 37.51}, {near, 37.501}};
        for (Object[] p : places) {
            Map<String, Object> row = server.db.get("user", ((User) p[0]).getId());
            row.put("chattinglocation_id", location);
            row.put("latitude", p[1]);
            row.put("longitude", 127.0);
        }
        User q = new User();
        q.setDel_fl("N");
        q.setChattinglocation_id(location);
        q.setLatitude(37.5);
        q.setLongitude(127.0);
        // The CASE puts my own row first. The negated great-circle distance sorted DESC gives
        // nearest first, with nickname breaking ties. The formula turns the arc in degrees into km
        // via 60 nautical miles per degree, 1.1515 statute miles per nautical mile and 1.609344 km
        // per mile.
        String orderBy = "(CASE WHEN A.id = " + me.getId() + " THEN 1 ELSE 2 END), -(((acos(sin((A.latitude * pi()/180)) * sin(( 37.5 * pi()/180))"
                + " + cos((A.latitude * pi()/180)) * cos(( 37.5 * pi()/180)) * cos(((A.longitude - 127.0 )* pi()/180))))*180/pi())*60*1.1515 * 1.609344) DESC, A.nickname ASC";
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new GetUserListTask(activity, q, orderBy, r::set).execute();
        ArrayList<User> list = await(r);

        assertEquals(3, list.size());
        assertTrue(list.get(0).getId() == me.getId() && list.get(1).getId() == near.getId() && list.get(2).getId() == far.getId());
        // For 0.001 degrees, 0.001 × 60 × 1.1515 × 1.609344 ≈ 0.1112 km, so the reported distance
        // is about 111, in metres. `far` comes out at about 1112 m, hence its later place.
        assertEquals(111, list.get(1).getDistance(), 1);
    }

    private AddUserMapDialog addStore(AppCompatActivity host, String userId) {
        AddUserMapDialog dialog = AddUserMapDialog.newInstance();
        dialog.show(host.getSupportFragmentManager(), "add");
        // Idles so the dialog's view exists before its fields are filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = dialog.getView();
        String[][] fields = {{"et_store_nm", "둘째가게"}, {"et_store_phone1", phone()}, {"et_user_id", userId}, {"et_password", "pw"}, {"et_password_confirm", "pw"}};
        // Field ids are looked up by resource name so each entry pairs a view name with its text;
        // both password fields match.
        for (String[] f : fields) ((EditText) v.findViewById(host.getResources().getIdentifier(f[0], "id", host.getPackageName()))).setText(f[1]);
        v.findViewById(R.id.btn_confirm).performClick();
        // Returned so a caller can act on the dialog afterwards, e.g. press cancel.
        return dialog;
    }

    @Test
    public void aLinkedStoreAccountIsMadeOnceListedUnderMineUnlinkedOrSwitchedTo() throws Exception {
        User me = signIn("owner", 1, false);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String id = unique("store");
        addStore(host, id);
        // Waits until the first store is linked to me in `usermap`.
        await(() -> server.db.find("usermap", "parent_user_id", me.getId()).isEmpty() ? null : true);
        addStore(host, id);
        // Saving the same id again shows the duplicate-id toast, and only one user with that id
        // exists.
        await(() -> "아이디가 중복되었습니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(1, server.db.find("user", "userId", id).size());
        // Typing a taken id in the dialog marks it at once.
        AddUserMapDialog typing = AddUserMapDialog.newInstance();
        typing.show(host.getSupportFragmentManager(), "typing");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText typed = typing.getView().findViewById(R.id.et_user_id);
        typed.requestFocus();
        // Focus is given first, then the taken id is typed; the existing-id marker must turn
        // visible.
        typed.setText(id);
        await(() -> typing.getView().findViewById(R.id.tv_exist_user_id).getVisibility() == View.VISIBLE ? true : null);
        typing.dismiss();
        // Cancelled before the answer came: the account is still made.
        AtomicReference<AddUserMapDialog> adding = new AtomicReference<>();
        // Cancels the dialog while the save request is still in flight; the second link must still
        // appear.
        leftWhileAsking("/mobile/usermap/save.do", () -> adding.set(addStore(host, unique("store"))),
                () -> adding.get().getView().findViewById(R.id.btn_cancel).performClick());
        await(() -> server.db.find("usermap", "parent_user_id", me.getId()).size() == 2 ? true : null);

        StoreManagementActivity screen = started(StoreManagementActivity.class, new Intent(activity, StoreManagementActivity.class));
        ListView list = screen.findViewById(android.R.id.list);
        // The management list shows three rows while two stores are linked.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).findViewById(R.id.btn_delete).performClick();
        confirm();
        await(() -> list.getAdapter().getCount() == 2 ? true : null);
        // Deleting the last row soft-deletes the second link.
        assertEquals("Y", server.db.find("usermap", "parent_user_id", me.getId()).get(1).get("del_fl"));
        User store = (User) list.getAdapter().getItem(1);
        assertEquals(id, store.getUserId());
        // Clicking the remaining store row and confirming switches to that account. The screen
        // returns RESULT_OK, starts `LogoActivity` and stores the store as the preferred user.
        list.getAdapter().getView(1, null, list).performClick();
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(LogoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, MainApplication.mPreferOptions.getUser().getUserId());
    }

    /** The profile screen once it shows the loaded user. */
    private static <T extends Activity> T profile(Class<T> c, Intent intent) throws Exception {
        return profile(Robolectric.buildActivity(c, intent));
    }

    private static <T extends Activity> T profile(ActivityController<T> screen) throws Exception {
        T a = screen.setup().get();
        // The profile counts as loaded only once `R.id.root` exists and is visible.
        await(() -> a.findViewById(R.id.root) != null && a.findViewById(R.id.root).getVisibility() == View.VISIBLE ? true : null);
        return a;
    }

    private static long timerThreads() {
        // `java.util.Timer` names its threads "Timer-N" by default, so this counts live timers of
        // that kind.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aStoreProfileShowsTheStoreWithItsBannersAndAPersonTheirOwnLayout() throws Exception {
        signIn("visitor", 2, false);
        String number = phone();
        User store = member(unique("상점"), phone(), 0), person = member(unique("파"), number, 0);
        Map<String, Object> row = server.db.get("user", store.getId());
        // `user_gb` 1 with store fields, plus a banner row, makes this member show as a store.
        row.put("user_gb", 1L);
        row.put("store_nm", "하나상회");
        row.put("store_phone1", "0212345678");
        row.put("store_latitude", 37.56);
        row.put("store_longitude", 126.97);
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("user_id", store.getId());
        banner.put("banner_img", "upload/banner/none.png");
        server.db.insert("banner", banner);
        User item = new User();
        item.setId(store.getId());
        // The timer count is taken before opening, so the banner timer shows as exactly one more.
        long timers = timerThreads();
        ActivityController<UserDetailsActivity> screen = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(activity, UserDetailsActivity.class).putExtra("item", item).putExtra("keyword", "하나"));
        UserDetailsActivity a = profile(screen);

        assertEquals(View.VISIBLE, a.findViewById(R.id.view_user_gb_1).getVisibility());
        assertEquals("하나상회", text(a, R.id.tv_store_nm));
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_map_content).getVisibility());
        await(() -> a.findViewById(R.id.view_banner).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(timers + 1, timerThreads());
        // Leaving the profile stops the banner timer.
        screen.pause().stop().destroy();
        // After destroy, the count must fall back to the starting value.
        await(() -> timerThreads() == timers ? true : null);

        Intent byId = new Intent(activity, ProfileDetailsActivity.class).putExtra("user_id", person.getId());
        ProfileDetailsActivity p = profile(ProfileDetailsActivity.class, byId);
        assertEquals(View.VISIBLE, p.findViewById(R.id.view_user_gb_2).getVisibility());
        // A member with `user_gb` 2 shows the person layout and hides the store one.
        assertEquals(View.GONE, p.findViewById(R.id.view_user_gb_1).getVisibility());
        // A person has no store phone: calling offers the personal one.
        p.findViewById(R.id.btn_call).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Position 1 in the call dialog holds the personal number; the dialed URI must match it
        // once dashes are removed.
        assertEquals(number, shadowOf(p).getNextStartedActivity().getData().getSchemeSpecificPart().replace("-", ""));
    }

    @Test
    public void theProfileOfSomeoneWhoBlockedMeSaysSoAndCloses() throws Exception {
        User me = signIn("blocked", 2, false);
        User other = member(unique("하"), phone(), 0);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("user_id", other.getId());
        b.put("block_id", me.getId());
        b.put("chattingroom_id", 1L);
        // The other member has blocked me.
        server.db.insert("block_user", b);
        ProfileDetailsActivity a = Robolectric.buildActivity(ProfileDetailsActivity.class,
                new Intent(activity, ProfileDetailsActivity.class).putExtra("user_id", other.getId())).setup().get();
        // Opening their profile raises a dialog; confirming it must finish the screen.
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void likesOnAProfileAreCountedAndUndoneButNeverOnOnesOwn() throws Exception {
        User me = signIn("liker", 2, false);
        User star = member(unique("거"), phone(), 0);
        ProfileDetailsActivity a = profile(ProfileDetailsActivity.class, new Intent(activity, ProfileDetailsActivity.class).putExtra("item", star));

        a.findViewById(R.id.iv_like).performClick();
        await(() -> text(a, R.id.tv_like_cnt).startsWith("1") ? true : null);
        // The like icon's tag tracks the on/off state, and a live favorite row of type 1 is
        // stored.
        assertEquals(true, a.findViewById(R.id.iv_like).getTag());
        assertEquals(1, server.db.find("favorite", "user_id", me.getId(), "favorite_user_id", star.getId(), "favorite_type", 1, "del_fl", "N").size());
        a.findViewById(R.id.iv_like).performClick();
        // A second click undoes the like: the count returns to 0 and the tag to false.
        await(() -> text(a, R.id.tv_like_cnt).startsWith("0") ? true : null);
        assertEquals(false, a.findViewById(R.id.iv_like).getTag());

        ProfileDetailsActivity own = profile(ProfileDetailsActivity.class, new Intent(activity, ProfileDetailsActivity.class).putExtra("item", me));
        own.findViewById(R.id.iv_favorite).performClick();
        // On one's own profile the favorite button only shows the refusal toast.
        assertEquals("자기 자신은 할 수 없습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private static <F extends Fragment> F host(F f) throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // `commitNow` attaches the fragment synchronously so its view exists before the `await`.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        await(() -> ((ListView) f.getView().findViewById(android.R.id.list)).getAdapter());
        return f;
    }

    @Test
    public void theFriendTabAcceptsReceivedRequestsAndCancelsSentOnes() throws Exception {
        User me = signIn("lister", 2, false);
        // Marks the first contact sync as already done for me before the tab opens.
        MainApplication.mPreferOptions.setFirstFriendSyncId(me.getId());
        MainApplication.mPreferOptions.setFirstFriendSync(true);
        User asker = member(unique("너"), phone(), 0), asked = member(unique("더"), phone(), 0);
        Map<String, Object> received = friendRow(asker.getId(), me.getId(), "S"), sent = friendRow(me.getId(), asked.getId(), "S");
        ListView list = host(FriendFragment.newInstance()).getView().findViewById(android.R.id.list);

        // In this tab, items are found by the friendship row's id rather than the user's.
        View sentRow = row(list, Db.num(sent.get("id")));
        assertEquals(asked.getNickname(), ((TextView) sentRow.findViewById(R.id.tv_user_nm)).getText().toString());
        // A sent request shows the other's nickname and the sent-request marker.
        assertEquals(View.VISIBLE, sentRow.findViewById(R.id.tv_send_request).getVisibility());
        row(list, Db.num(received.get("id"))).findViewById(R.id.btn_accept).performClick();
        await(() -> "R".equals(received.get("friend_st")) ? true : null);
        // `sentRow` was built before the accept; its cancel button still soft-deletes the sent
        // row.
        sentRow.findViewById(R.id.btn_cancel).performClick();
        await(() -> "Y".equals(sent.get("del_fl")) ? true : null);
    }

    @Test
    public void theNearbyTabListsMyLocationAndSyncsContactsUntilTheFirstSyncAddedSome() throws Exception {
        long location = Db.num(unique(""));
        User me = signIn("tab", 2, false);
        // The database row and the in-memory user both get the location, so the tab and the server
        // agree on it.
        server.db.get("user", me.getId()).put("chattinglocation_id", location);
        server.db.get("user", me.getId()).put("user_st", "R");
        me.setChattinglocation_id(location);
        String number = phone();
        User near = member(unique("러"), number, location);
        // With the first sync not yet done, opening the tab should start `FriendSyncService`.
        MainApplication.mPreferOptions.setFirstFriendSync(false);
        Contacts.rows = new String[][]{{"이웃", number}};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        ListView list = host(LocationUserFragment.newInstance()).getView().findViewById(android.R.id.list);
        // The tab lists me and the one member in my location.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, me.getId()) != null && row(list, near.getId()) != null);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FriendSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(FriendSyncService.class, sync).create().startCommand(0, 1);
        // Running the requested sync befriends the contact's member and sets the first-sync flag
        // for me.
        await(() -> MainApplication.mPreferOptions.getFirstFriendSync() ? true : null);
        assertEquals(me.getId(), MainApplication.mPreferOptions.getFirstFriendSyncId());

        host(LocationUserFragment.newInstance());
        // With the flag set, a newly opened tab starts no sync.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** From the phone at this latitude, my nearby tab's distance to the other's row. */
    private String distanceOnMyNearbyTab(User me, double latitude, User other) throws Exception {
        login(me);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a last known fix at this latitude and longitude
        // 127.0, which the tab reads as the phone's position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ListView list = host(LocationUserFragment.newInstance()).getView().findViewById(android.R.id.list);
        // Throws if the other member is not listed, since `row` then returns null.
        return ((TextView) row(list, other.getId()).findViewById(R.id.tv_distance)).getText().toString();
    }

    /** The server keeps the position each member's nearby tab sends, so each sees the other with the distance. */
    @Test
    public void twoMembersAtTheirPositionsSeeEachOtherNearbyWithTheDistance() throws Exception {
        long location = Db.num(unique(""));
        User first = signIn("here", 2, false), second = signIn("there", 2, false);
        for (User u : new User[]{first, second}) {
            server.db.get("user", u.getId()).put("chattinglocation_id", location);
            server.db.get("user", u.getId()).put("user_st", "R");
        }
        // This first call only makes the server store the first member's position at 37.5.
        distanceOnMyNearbyTab(first, 37.5, second);
        // From 37.501 the first member is 0.001 degrees away, about 111 m.
        assertEquals("111m", distanceOnMyNearbyTab(second, 37.501, first));
        // Seen again from the first member, the distance uses the position stored by the second
        // member's earlier call.
        assertEquals("111m", distanceOnMyNearbyTab(first, 37.5, second));
    }
}
