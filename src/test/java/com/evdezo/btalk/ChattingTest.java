/*
 * Drives the chatting features end to end under Robolectric against the in-process server that
 * AppTest starts: each test signs in fresh users, has them exchange messages through the app's own
 * async tasks or screens, and checks the listener results, the views and the rows the server keeps
 * in server.db and server.pushes. Most helpers share one pattern: a task's listener fills an
 * AtomicReference, then await runs the main looper until it is filled. as() logs a user in again,
 * so later tasks run under that user's session and MainApplication.mUser. The server and its
 * database are shared across tests, so names and locations go through unique(), and the user
 * signed in or switched to last is the one acting.
 */
package com.evdezo.btalk;

import android.app.Activity;
import android.content.Intent;

import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.ChattingMsgDialogActivity;
import com.evdezo.btalk.activity.ChattingRoomActivity;
import com.evdezo.btalk.activity.MapOptionActivity;
import com.evdezo.btalk.activity.MyChattingLocationActivity;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.activity.SearchChattingRoomActivity;
import com.evdezo.btalk.asyncTask.AddChattingLocationTask;
import com.evdezo.btalk.asyncTask.AddChattingMemberTask;
import com.evdezo.btalk.asyncTask.AddChattingMsgTask;
import com.evdezo.btalk.asyncTask.AddChattingNoticeTask;
import com.evdezo.btalk.asyncTask.ChangeChattingLocationTask;
import com.evdezo.btalk.asyncTask.DelChattingMemberTask;
import com.evdezo.btalk.asyncTask.DelChattingMsgTask;
import com.evdezo.btalk.asyncTask.DelChattingRoomTask;
import com.evdezo.btalk.asyncTask.DownloadFileTask;
import com.evdezo.btalk.asyncTask.ExitChattingLocationMainFlByUserIdTask;
import com.evdezo.btalk.asyncTask.GetChattingMsgTask;
import com.evdezo.btalk.asyncTask.GetChattingMsgUserByTask;
import com.evdezo.btalk.asyncTask.GetChattingNoticeTask;
import com.evdezo.btalk.asyncTask.GetChattingRoomMemberTask;
import com.evdezo.btalk.asyncTask.GetChattingRoomTask;
import com.evdezo.btalk.asyncTask.GetMapOptionTask;
import com.evdezo.btalk.asyncTask.GetMyChattingLocationTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.asyncTask.UpdateReadChattingMsgTask;
import com.evdezo.btalk.asyncTask.UpdateUnreadMsgCntTask;
import com.evdezo.btalk.db.DB_Handler;
import com.evdezo.btalk.dialog.ChattingLocationDialog;
import com.evdezo.btalk.memo.DrawNoteBoard;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.Mapoption;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.SearchChattingMsg;
import com.evdezo.btalk.model.SearchChattingNotice;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server database and MainApplication's static fields carry over between tests. Each test
 * therefore builds its own users, rooms and locations and checks only rows it can single out by id
 * or by a unique name.
 */
public class ChattingTest extends AppTest {

    /** Logs this user in again (session cookie and mUser), as the app does at start. */
    private User as(User u) throws Exception {
        // The listener stores the user list the login answers with. await idles the main looper in
        // up to 200 rounds of 50 ms and fails with "no answer" if the list is still null. The
        // first entry then replaces mUser, so every later task in the test acts as this user.
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, u, (list, x) -> r.set(list)).execute();
        MainApplication.mUser = await(r).get(0);
        return MainApplication.mUser;
    }

    /** The last push kept for this user's phone (a device registered for GCM). */
    private java.util.function.Supplier<Server.Push> pushes(User u) {
        // A fresh reg id on each call keeps this user's pushes apart from those of other tests and
        // earlier calls, since server.pushes is shared across the whole run.
        String reg = unique("reg");
        java.util.Map<String, Object> d = new java.util.LinkedHashMap<>();
        d.put("user_id", u.getId());
        d.put("reg_id", reg);
        // The device row is written straight into the server database, tying reg to the user id,
        // and the lookup below matches pushes only by that reg.
        server.db.insert("device", d);
        // The supplier is evaluated anew on each get(), and reduce keeps the last matching push.
        // It yields null while none has arrived, so it can also be handed to await.
        return () -> server.pushes.stream().filter(p -> p.to.equals(reg)).reduce((x, y) -> y).orElse(null);
    }

    /** A text message from me as ChattingActivity.sendMsg builds it: to friends (new room) or into a room. */
    private ChattingMsg text(String msg, String friendIds, ChattingRoom room) {
        // msg_type 1 is only the default here. Tests that send images, maps, memos or other kinds
        // set it again after this call.
        ChattingMsg m = new ChattingMsg();
        m.setUser_id(MainApplication.mUser.getId());
        m.setMsg(msg);
        m.setMsg_type(1);
        // With no room, the friend ids go to the server, which must find or make the room. A comma
        // means more than one friend, so "12" gives room_type 1 and "12,13" gives room_type 2.
        if (room == null) {
            m.setMember_id(friendIds);
            m.setRoom_type(friendIds.contains(",") ? 2 : 1);
        } else {
            // An existing room is addressed by its id and keeps its own room_type. Callers pass
            // null friendIds on this path.
            m.setChatting_room_id(room.getId());
            m.setRoom_type(room.getRoom_type());
        }
        return m;
    }

    private ArrayList<ChattingRoom> send(ChattingMsg m, ArrayList<String> images, ArrayList<Location> places) throws Exception {
        // Both results arrive through one listener, which sets rooms before r. Once await(r)
        // returns, rooms has already been set in the same callback.
        AtomicReference<RequestResult> r = new AtomicReference<>();
        AtomicReference<ArrayList<ChattingRoom>> rooms = new AtomicReference<>();
        // Every caller here passes the three extra lists empty; only the image paths and the
        // places vary between tests.
        new AddChattingMsgTask(activity, m, images, new ArrayList<String>(), places, new ArrayList<String>(), new ArrayList<String>(),
                (result, items) -> { rooms.set(items); r.set(result); }).execute();
        // Status "0" is what these tests take as success. Any other status fails at this point, so
        // callers can use the returned room list without checking it.
        assertEquals("0", await(r).get_STATUS());
        return rooms.get();
    }

    private ChattingRoom send(String msg, String friendIds) throws Exception {
        // A plain text to friends with no attachments. The first room of the answer is taken as
        // the room the message went to.
        return send(text(msg, friendIds, null), new ArrayList<String>(), new ArrayList<Location>()).get(0);
    }

    private ArrayList<ChattingRoom> myRooms() throws Exception {
        // The search uses del_fl "N" and the current user's chattinglocation_id. Its result
        // therefore changes with as() and with location switches, and tests use it to see whether
        // a room is still in a user's list.
        ChattingRoom search = new ChattingRoom();
        search.setDel_fl("N");
        search.setChattinglocation_id(MainApplication.mUser.getChattinglocation_id());
        AtomicReference<ArrayList<ChattingRoom>> r = new AtomicReference<>();
        new GetChattingRoomTask(activity, search, r::set).execute();
        return await(r);
    }

    /** One page as ChattingActivity.refresh asks for it (40, newest first, handed on oldest first). */
    private ArrayList<ChattingMsg> page(ChattingRoom room, long lastId) throws Exception {
        // Asks the way a screen page is asked for: up to 40 rows, ordered by id descending.
        // olderMessagesComeFortyAtATime shows the list comes back oldest first, so get(0) is the
        // oldest message of the page and its id is the last_id for the next older page. A last_id
        // of 0 asks for the newest page.
        SearchChattingMsg search = new SearchChattingMsg();
        search.setLimit(40);
        search.setDel_fl("N");
        search.setChatting_room_id(room.getId());
        search.setRoom_type(room.getRoom_type());
        search.setOrder_by("A.id DESC");
        search.setLast_id(lastId);
        AtomicReference<ArrayList<ChattingMsg>> r = new AtomicReference<>();
        // The boolean argument is false, and the listener's second value is ignored.
        new GetChattingMsgTask(activity, search, false, (list, b) -> r.set(list)).execute();
        return await(r);
    }

    /**
     * Lets a test write a status-only task as one lambda. The consumer gets an empty reference to
     * pass to the task's listener, then the helper waits until the reference is filled.
     */
    private RequestResult done(java.util.function.Consumer<AtomicReference<RequestResult>> task) throws Exception {
        AtomicReference<RequestResult> r = new AtomicReference<>();
        task.accept(r);
        return await(r);
    }

    /**
     * A signs in last, so A is mUser and sends every message here. Rooms are expected to be
     * matched by their members, not made anew for each message.
     */
    @Test
    public void theSameMembersFindTheirRoomAgain() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom one = send("1", String.valueOf(b.getId()));
        // A second message to the same single friend must land in the room the first one made.
        assertEquals(one.getId(), send("2", String.valueOf(b.getId())).getId());
        ChattingRoom group = send("3", b.getId() + "," + c.getId());
        assertEquals(2, group.getRoom_type());
        assertNotEquals(one.getId(), group.getId());
        ChattingMsg friendRoom = text("4", String.valueOf(b.getId()), null);
        // The same message to the same friend with friend_room_fl "Y" is expected to open a room
        // of its own.
        friendRoom.setFriend_room_fl("Y");
        assertNotEquals(one.getId(), send(friendRoom, new ArrayList<String>(), new ArrayList<Location>()).get(0).getId());
        // Only messages "1" and "2" went into the first room, so its newest page holds exactly two
        // rows.
        assertEquals(2, page(one, 0).size());
    }

    /**
     * Checks the paging that page() imitates, with one page more than 40 rows deep.
     */
    @Test
    public void olderMessagesComeFortyAtATime() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom room = send("m0", String.valueOf(b.getId()));
        // Adds m1 to m44 to the room m0 opened, giving 45 messages in all.
        for (int i = 1; i < 45; i++) send(text("m" + i, null, room), new ArrayList<String>(), new ArrayList<Location>());

        ArrayList<ChattingMsg> newest = page(room, 0);
        assertEquals(40, newest.size());
        // The newest 40 of 45 messages are m5 to m44, handed oldest first, so m5 leads the page
        // and m44 ends it.
        assertEquals("m5", newest.get(0).getMsg());
        assertEquals("m44", newest.get(39).getMsg());
        // The oldest id on the first page bounds the next one. That page holds the remaining five,
        // m0 to m4, still oldest first, so m4 sits at index 4.
        ArrayList<ChattingMsg> older = page(room, newest.get(0).getId());
        assertEquals(5, older.size());
        assertEquals("m4", older.get(4).getMsg());
    }

    /**
     * B makes a notice of A's message, A reads it, and the notice id is then stored in the phone's
     * local database.
     */
    @Test
    public void aNoticeShowsItsMessageAndWhoMadeIt() throws Exception {
        User b = signIn("chatB", 2, false);
        User a = signIn("chatA", 2, false);
        // A's device is registered before the notice is made, so the push that the notice causes
        // to A can be found afterwards.
        java.util.function.Supplier<Server.Push> toA = pushes(a);
        ChattingRoom room = send("공지할 내용", String.valueOf(b.getId()));
        ChattingMsg msg = page(room, 0).get(0);
        // The notice is made by B, not by the message's sender, so the notice must carry B's
        // nickname.
        as(b);
        assertEquals("0", done(r -> new AddChattingNoticeTask(activity, String.valueOf(msg.getId()), r::set).execute()).get_STATUS());
        as(a);
        SearchChattingNotice search = new SearchChattingNotice();
        search.setDel_fl("N");
        search.setChatting_room_id(room.getId());
        search.setLimit(1);
        AtomicReference<ArrayList<ChattingMsg>> r = new AtomicReference<>();
        new GetChattingNoticeTask(activity, search, r::set).execute();
        ChattingMsg notice = await(r).get(0);
        assertEquals("공지할 내용", notice.getMsg());
        assertEquals(b.getNickname(), notice.getNickname());
        // The newest push to A's registered device is expected to carry push_type "5".
        assertEquals("5", toA.get().data.get("push_type"));

        // The notice id is written through one DB_Handler and read through a second, newly opened
        // one, so the value must be kept in the database rather than in the handler object.
        DB_Handler db = new DB_Handler(activity);
        db.open();
        db.insertChattingNotice(notice.getId());
        DB_Handler reopened = new DB_Handler(activity);
        reopened.open();
        assertTrue(reopened.select_ChattingNotice(notice.getId()));
    }

    /**
     * The map marker query must return one message for each member: the newest of that member's
     * messages that carries coordinates.
     */
    @Test
    public void theMapShowsTheNewestPlacedMessageOfEachMember() throws Exception {
        User b = signIn("chatB", 2, false);
        User a = signIn("chatA", 2, false);
        // A sends two messages with coordinates, then one without. "nowhere" is the newest, but
        // "there" is the newest with a position.
        ChattingMsg first = text("here", String.valueOf(b.getId()), null);
        first.setLatitude(37.5);
        first.setLongitude(127.0);
        ChattingRoom room = send(first, new ArrayList<String>(), new ArrayList<Location>()).get(0);
        ChattingMsg later = text("there", null, room);
        later.setLatitude(37.6);
        later.setLongitude(127.1);
        send(later, new ArrayList<String>(), new ArrayList<Location>());
        send(text("nowhere", null, room), new ArrayList<String>(), new ArrayList<Location>());
        // B sends one placed message, so two members have positions.
        as(b);
        ChattingMsg fromB = text("b", null, room);
        fromB.setLatitude(35.1);
        fromB.setLongitude(129.0);
        send(fromB, new ArrayList<String>(), new ArrayList<Location>());

        SearchChattingMsg search = new SearchChattingMsg();
        search.setDel_fl("N");
        search.setChatting_room_id(room.getId());
        AtomicReference<ArrayList<ChattingMsg>> r = new AtomicReference<>();
        // Two markers are expected, one for A and one for B. A's must be "there", not the newer
        // "nowhere", which has no coordinates.
        new GetChattingMsgUserByTask(activity, search, r::set).execute();
        ArrayList<ChattingMsg> markers = await(r);
        assertEquals(2, markers.size());
        ChattingMsg ofA = markers.stream().filter(m -> m.getUser_id() == a.getId()).findFirst().get();
        assertEquals("there", ofA.getMsg());
        // ChattingMapUtil is built with null as its second argument. The returned marker is read
        // only for its position, which must be the message's latitude 37.6.
        LatLng at = new com.evdezo.btalk.myUtils.ChattingMapUtil(activity, null, room).addMarker(ofA, false).getPosition();
        assertEquals(37.6, at.latitude, 1e-9);
    }

    /**
     * An image goes with the first message and a place with the second. The server must record the
     * image's size and the place as a joined string.
     */
    @Test
    public void aPlaceAndAnImageTravelAsAttachments() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        // Three bytes are enough to check that the recorded attachment size is the real file
        // length.
        File image = File.createTempFile("photo", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ChattingMsg m = text("이미지", String.valueOf(b.getId()), null);
        m.setMsg_type(2);
        ChattingRoom room = send(m, new ArrayList<String>(Collections.singletonList(image.getPath())), new ArrayList<Location>()).get(0);
        Location place = new Location();
        place.setAddress("서울, 중구");
        place.setLatLng(new LatLng(37.56, 126.97));
        place.setLatitude(37.56);
        place.setLongitude(126.97);
        place.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ChattingMsg map = text("지도", null, room);
        map.setMsg_type(4);
        send(map, new ArrayList<String>(), new ArrayList<Location>(Collections.singletonList(place)));

        ArrayList<ChattingMsg> msgs = page(room, 0);
        // Pages are oldest first, so index 1 is the later map message. The expected name is the
        // address with its comma turned into a space, so "서울, 중구" becomes "서울  中구" with two
        // spaces, followed by latitude and longitude joined with commas.
        assertEquals("서울  중구,37.56,126.97", msgs.get(1).getAttachment_nm());
        // Index 0 is the image message, whose size must match the 3 bytes written above.
        assertEquals(3, msgs.get(0).getAttachment_size());
    }

    /**
     * Runs the whole file path through ChattingActivity: the attachment menu, the picker's result,
     * the new row, then the download started from that row.
     */
    @Test
    public void aPickedFileIsSentAndDownloadedFromItsRow() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom room = send("파일 보낼게요", String.valueOf(b.getId()));
        // A new temp file's path with a suffix gives a name no other test uses that ends in
        // "_계약서.pdf". The temp file itself is left untouched.
        File doc = new File(File.createTempFile("dir", "").getPath() + "_계약서.pdf");
        Files.write(doc.toPath(), new byte[]{7, 7, 7, 7});
        ChattingActivity chat = open(ChattingActivity.class, new Intent(activity, ChattingActivity.class).putExtra("item", room));
        chat.findViewById(R.id.btn_add_attachment).performClick();
        pick(activity.getString(R.string.file));
        // The picker is never run. Its result is handed back through receiveResult with the
        // document's file URI.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
        // The list must reach two rows: the first text and the file message. The file message is
        // row 1 and keeps the picked file's name.
        ListView list = messages(chat, 2);
        assertEquals(doc.getName(), ((ChattingMsg) list.getAdapter().getItem(1)).getAttachment_nm());

        // The row view exists only because messages() laid the list out. Clicking its file view
        // starts the download.
        list.getChildAt(1).findViewById(R.id.view_file).performClick();
        String url = activity.getString(R.string.base_url, "/" + ((ChattingMsg) list.getAdapter().getItem(1)).getAttachment());
        DB_Handler db = new DB_Handler(activity);
        db.open();
        // The download counts as finished once the local database has a file name for the
        // attachment's URL, built with the same base_url format the app uses.
        await(() -> db.select_DownloadFileNm(url));
        // All four bytes must arrive in the app's download folder under the original name.
        assertEquals(4, new File(Environment.getExternalStorageDirectory() + StaticValues.DOWNLOAD_PATH, doc.getName()).length());
    }

    /**
     * A message may be deleted only by its sender. B is asked first and must be refused.
     */
    @Test
    public void onlyTheSenderDeletesAMessage() throws Exception {
        User b = signIn("chatB", 2, false);
        User a = signIn("chatA", 2, false);
        ChattingRoom room = send("지울 메시지", String.valueOf(b.getId()));
        String id = String.valueOf(page(room, 0).get(0).getId());
        as(b);
        // B did not send the message, so the delete answers status "1", and the message stays.
        assertEquals("1", done(r -> new DelChattingMsgTask(activity, id, (x, ids) -> r.set(x)).execute()).get_STATUS());
        as(a);
        // The sender's own delete succeeds with status "0".
        assertEquals("0", done(r -> new DelChattingMsgTask(activity, id, (x, ids) -> r.set(x)).execute()).get_STATUS());
        // Afterwards the room has no messages. Either a null page or an empty one is accepted.
        assertTrue(page(room, 0) == null || page(room, 0).isEmpty());
    }

    /**
     * Covers inviting to a group, hiding the room, a member leaving, and the hidden room coming
     * back with a new message.
     */
    @Test
    public void membersJoinHideAndLeaveARoom() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        User a = signIn("chatA", 2, false);
        // A lists both B and itself. The comma makes this a group room of type 2 with A and B.
        ChattingRoom room = send("모두", b.getId() + "," + a.getId());
        User invited = new User();
        // Only friend_id is set on the invited user.
        invited.setFriend_id(c.getId());
        assertEquals("0", done(r -> new AddChattingMemberTask(activity, room.getId(), new ArrayList<User>(Collections.singletonList(invited)),
                (x, list) -> r.set(x)).execute()).get_STATUS());
        AtomicReference<ArrayList<User>> members = new AtomicReference<>();
        new GetChattingRoomMemberTask(activity, room, members::set).execute();
        // After the invite the room has three members: A, B and C.
        assertEquals(3, await(members).size());

        // This hides the room from A's list (next assertion). A stays a member, because C's later
        // message brings the room back for A.
        done(r -> new DelChattingRoomTask(activity, String.valueOf(room.getId()), (x, ids) -> r.set(x)).execute());
        assertTrue(myRooms().stream().noneMatch(x -> x.getId() == room.getId()));
        as(c);
        // C, now a member, writes into the room and then leaves it.
        send(text("돌아와요", null, room), new ArrayList<String>(), new ArrayList<Location>());
        done(r -> new DelChattingMemberTask(activity, String.valueOf(room.getId()), (x, id) -> r.set(x)).execute());
        assertTrue(myRooms().stream().noneMatch(x -> x.getId() == room.getId()));
        as(a);
        // For A the room is listed again with two members left, A and B, and C's message as A's
        // one unread message.
        ChattingRoom back = myRooms().stream().filter(x -> x.getId() == room.getId()).findFirst().get();
        assertEquals(2, back.getMember_cnt());
        assertEquals(1, back.getUnread_cnt());
    }

    /**
     * The unread count across rooms is sent to the launcher badge as a broadcast, not through the
     * task's listener.
     */
    @Test
    public void theBadgeCountsEveryUnreadMessage() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        signIn("chatA", 2, false);
        // A sends one message to B alone and one to B and C, so B has one unread message in each
        // of two rooms.
        send("하나", String.valueOf(b.getId()));
        send("둘", b.getId() + "," + c.getId());
        as(b);
        // The listener is null, so the task's result can be seen only through the broadcast it
        // sends.
        new UpdateUnreadMsgCntTask(activity, null).execute();
        // Takes the newest BADGE_COUNT_UPDATE broadcast the application has sent. await retries
        // until one exists.
        Intent badge = await(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((x, y) -> y).orElse(null));
        // One unread message in each room gives 2. The default of -1 would show that the extra is
        // missing.
        assertEquals(2, badge.getIntExtra("badge_count", -1));
    }

    /**
     * A enters two locations, switches back to the first, leaves, and then enters the first again
     * by its id alone.
     */
    @Test
    public void chattingLocationsAreJoinedSwitchedAndLeft() throws Exception {
        User a = signIn("chatA", 2, false);
        // unique keeps this run's location names apart, because the server keeps locations between
        // tests.
        String gu = unique("서울특별시 중구");
        ChattingLocation first = new ChattingLocation();
        first.setCountry("대한민국");
        first.setFull_nm(gu);
        // The first location also has a country; the second has only a full name that extends the
        // first.
        assertEquals("0", done(r -> new AddChattingLocationTask(activity, first, r::set).execute()).get_STATUS());
        ChattingLocation second = new ChattingLocation();
        second.setFull_nm(gu + " 명동");
        done(r -> new AddChattingLocationTask(activity, second, r::set).execute());
        // Logging in again shows that the newer location has become A's current one.
        assertEquals(gu + " 명동", as(a).getFull_nm());
        // A's room list is expected to hold a room of type 5 titled with the current location's
        // full name.
        assertTrue(myRooms().stream().anyMatch(x -> x.getRoom_type() == 5 && (gu + " 명동").equals(x.getTitle())));

        ChattingLocation search = new ChattingLocation();
        search.setUser_id(a.getId());
        AtomicReference<ArrayList<ChattingLocation>> mine = new AtomicReference<>();
        new GetMyChattingLocationTask(activity, search, mine::set).execute();
        // The first location is found in A's own list by its name, and its chattinglocation_id is
        // what the switch is given.
        ChattingLocation back = await(mine).stream().filter(x -> gu.equals(x.getFull_nm())).findFirst().get();
        done(r -> new ChangeChattingLocationTask(activity, back.getChattinglocation_id(), r::set).execute());
        assertEquals(gu, as(a).getFull_nm());

        ChattingLocation entrance = new ChattingLocation();
        // The current location id is kept before leaving, so the same location can be entered
        // again afterwards.
        entrance.setId(as(a).getChattinglocation_id());
        done(r -> new ExitChattingLocationMainFlByUserIdTask(activity, r::set).execute());
        // After leaving, A has no location, which reads as id 0.
        assertEquals(0, as(a).getChattinglocation_id());
        // Adding a location with only its id set enters the one saved above.
        done(r -> new AddChattingLocationTask(activity, entrance, r::set).execute());
        assertEquals(gu, as(a).getFull_nm());
    }

    /**
     * Options saved from a room's map option screen must be stored against that room, not as A's
     * room-less options.
     */
    @Test
    public void mapOptionsOfARoomAreKeptApartFromTheGlobalOnes() throws Exception {
        User b = signIn("chatB", 2, false);
        User a = signIn("chatA", 2, false);
        ChattingRoom room = send("지도", String.valueOf(b.getId()));
        // The screen gets the room through the "item" extra, so what it saves belongs to that
        // room.
        ActivityController<MapOptionActivity> c = Robolectric.buildActivity(MapOptionActivity.class,
                new Intent(activity, MapOptionActivity.class).putExtra("item", room)).setup();
        MapOptionActivity screen = c.get();
        CheckBox me = screen.findViewById(R.id.cb_me_view_fl);
        // Waits until the screen shows the box checked before unchecking it.
        await(() -> me.isChecked() ? true : null);
        me.setChecked(false);
        screen.findViewById(R.id.rb_all_type_0).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        await(() -> screen.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        AtomicReference<Mapoption> saved = new AtomicReference<>();
        new GetMapOptionTask(activity, a.getId(), room.getId(), saved::set).execute();
        // Reading back the options for A and this room gives the two changes just saved.
        assertEquals("N", await(saved).getMe_view_fl());
        assertEquals(0, saved.get().getAll_type());
        // None of A's mapoption rows lack a chattingroom_id, so saving here wrote no global row.
        assertTrue(server.db.find("mapoption", "user_id", a.getId()).stream().noneMatch(o -> o.get("chattingroom_id") == null));
    }

    /** The newest dialog's list of items (the app's AlertDialogs). */
    private void pick(String item) {
        // Works only when the newest dialog is a support AlertDialog with a list of items.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView l = d.getListView();
        // Items are compared with the label by equals. The first match is clicked, with its
        // position given as both position and id.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (item.equals(l.getAdapter().getItem(i))) {
                l.performItemClick(null, i, i);
                return;
            }
        // A label the dialog does not offer fails the test, which is how tests check that an item
        // is on the menu.
        throw new AssertionError(item + " not offered");
    }

    /**
     * Runs the activity through setup() and returns it. No controller is kept, so these screens
     * are never paused or destroyed by the test.
     */
    private <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Copies only friend_id, nickname and phone into new User objects and opens ChattingActivity
     * with "friendList" instead of a room, so the room is made by the first message sent.
     */
    private ChattingActivity chatWith(User... friends) {
        ArrayList<User> list = new ArrayList<>();
        for (User f : friends) {
            User u = new User();
            u.setFriend_id(f.getId());
            u.setNickname(f.getNickname());
            u.setPhone(f.getPhone());
            list.add(u);
        }
        return open(ChattingActivity.class, new Intent(activity, ChattingActivity.class).putExtra("friendList", list));
    }

    /**
     * Waits until the adapter holds exactly count rows. Getting the count wrong makes await fail
     * with "no answer".
     */
    private ListView messages(Activity screen, int count) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count ? true : null);
        // Measuring and laying the list out at 480 by 2000 pixels gives it child views, so
        // getChildAt can return rows to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * A's first message from a friend chat makes the room. B is pushed the text, sees it unread in
     * the room tab, opens it, and clears the unread mark on the server.
     */
    @Test
    public void aFirstMessageMakesTheRoomWhichTheOtherSeesUnreadInTheRoomTab() throws Exception {
        User b = signIn("chatB", 2, false);
        // B's device is registered before A signs in, so the push that A's message causes can be
        // matched to B.
        java.util.function.Supplier<Server.Push> toB = pushes(b);
        User a = signIn("chatA", 2, false);
        ChattingActivity chat = chatWith(b);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("첫 인사");
        chat.findViewById(R.id.btn_send).performClick();
        messages(chat, 1);
        // The newest push to B carries the sent text under "msg".
        assertEquals("첫 인사", toB.get().data.get("msg"));

        as(b);
        MainActivity main = open(MainActivity.class, new Intent(activity, MainActivity.class));
        // The room tab's view exists only once its fragment has been created, so the supplier
        // returns null until then.
        View tab = await(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.evdezo.btalk.fragment.ChattingRoomFragment).findFirst().map(f -> f.getView()).orElse(null));
        ListView rooms = tab.findViewById(android.R.id.list);
        // Row 0 is rendered straight from the adapter, with no layout pass needed.
        View row = await(() -> rooms.getAdapter() == null ? null : rooms.getAdapter().getView(0, null, rooms));
        assertEquals("첫 인사", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(a.getNickname(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread_cnt)).getText().toString());
        // The row click starts ChattingActivity. The started intent is taken from the shadow and
        // opened by hand.
        row.performClick();
        ChattingActivity read = open(ChattingActivity.class, shadowOf(main).getNextStartedActivity());
        messages(read, 1);
        // Reading the room must clear the message's unread_user_ids on the server to an empty
        // string.
        await(() -> server.db.find("chatting_msg", "msg", "첫 인사").get(0).get("unread_user_ids").equals("") ? true : null);

        // the reopened room has its message bar and its menu of both members
        assertEquals(View.VISIBLE, read.findViewById(R.id.view_bottom_root).getVisibility());
        // Replies 2 and 3 each raise the row count by one, so the wait is for 2 rows and then 3.
        for (int i = 2; i <= 3; i++) {
            ((EditText) read.findViewById(R.id.et_msg)).setText("답장" + i);
            read.findViewById(R.id.btn_send).performClick();
            messages(read, i);
        }
        ListView members = read.findViewById(R.id.frame_chatting_menu).findViewById(android.R.id.list);
        // The room menu's member list must show the two members, A and B.
        await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2 ? true : null);
    }

    /**
     * In a shared location, the chat button on a nearby user must open the existing one-to-one
     * room, even though the location room is also in the list.
     */
    @Test
    public void chatOnANearbyUserOpensTheOneToOneRoomNotTheRegionRoom() throws Exception {
        String gu = unique("대구광역시 중구");
        ChattingLocation here = new ChattingLocation();
        here.setFull_nm(gu);
        User b = signIn("chatB", 2, false);
        done(r -> new AddChattingLocationTask(activity, here, r::set).execute());
        // B's user_st in the server's row is changed from "Y" to "R" before A signs in.
        server.db.get("user", b.getId()).put("user_st", "R");
        User a = signIn("chatA", 2, false);
        done(r -> new AddChattingLocationTask(activity, here, r::set).execute());
        // Logging in again brings A's new chattinglocation_id into mUser, which the next message
        // copies.
        as(a);
        ChattingMsg hello = text("안녕", String.valueOf(b.getId()), null);
        hello.setChattinglocation_id(MainApplication.mUser.getChattinglocation_id());
        ChattingRoom one = send(hello, new ArrayList<String>(), new ArrayList<Location>()).get(0);
        // The location's room (type 5) also gets a message, so A has two rooms, and the button
        // must choose between them.
        ChattingRoom region = myRooms().stream().filter(x -> x.getRoom_type() == 5).findFirst().get();
        send(text("모두 안녕", null, region), new ArrayList<String>(), new ArrayList<Location>());

        MainActivity main = open(MainActivity.class, new Intent(activity, MainActivity.class));
        // Waits until MainActivity has loaded both rooms into MainApplication.chattingRoomList.
        await(() -> MainApplication.chattingRoomList != null && MainApplication.chattingRoomList.size() == 2 ? true : null);
        ListView near = await(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.evdezo.btalk.fragment.LocationUserFragment).findFirst()
                .map(f -> (ListView) f.getView().findViewById(android.R.id.list)).filter(l -> l.getAdapter() != null).orElse(null));
        for (int i = 0; i < near.getAdapter().getCount(); i++)
            if (((User) near.getAdapter().getItem(i)).getId() == b.getId()) near.getAdapter().getView(i, null, near).findViewById(R.id.btn_chatting).performClick();
        // The started screen must receive the one-to-one room, not the location room.
        assertEquals(one.getId(), ((ChattingRoom) shadowOf(main).getNextStartedActivity().getSerializableExtra("item")).getId());
    }

    /**
     * After A leaves a group of A, B and C, the room B and C still share is a group, so
     * getChattingRoom must not return it as their one-to-one room.
     */
    @Test
    public void aGroupRoomLeftByItsMakerIsNotTheOneToOneRoomOfTheTwoLeft() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom group = send("셋이서", b.getId() + "," + c.getId());
        // A, who made the group, leaves it.
        done(r -> new DelChattingMemberTask(activity, String.valueOf(group.getId()), (x, id) -> r.set(x)).execute());
        as(b);
        // getChattingRoom reads the static room list, so the list is refreshed from the server
        // before each lookup.
        MainApplication.chattingRoomList = myRooms();
        // Only the left-over group connects B and C, and it must not count.
        assertEquals(null, MainApplication.getChattingRoom(c.getId(), MainApplication.mUser.getChattinglocation_id()));
        ChattingRoom one = send("둘이서", String.valueOf(c.getId()));
        MainApplication.chattingRoomList = myRooms();
        // Once B sends to C alone, the lookup finds that new room.
        assertEquals(one.getId(), MainApplication.getChattingRoom(c.getId(), MainApplication.mUser.getChattinglocation_id()).getId());
    }

    /**
     * The group sort puts each room under the group its members belong to. Rooms outside any group
     * fall under a group named "미입력".
     */
    @Test
    public void theSortItemsGroupTheRoomList() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        User a = signIn("chatA", 2, false);
        // A group naming A and B is written straight into the server's group table, and given a
        // unique name.
        java.util.Map<String, Object> team = new java.util.LinkedHashMap<>();
        team.put("company_id", 1L);
        team.put("group_nm", unique("영업팀"));
        team.put("user_ids", a.getId() + "," + b.getId());
        server.db.insert("group", team);
        send("따로", String.valueOf(c.getId()));
        send("묶어 보기", String.valueOf(b.getId()));
        MainActivity main = open(MainActivity.class, new Intent(activity, MainActivity.class));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_sort_group).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_sort_group);
        android.widget.ExpandableListView grouped = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.evdezo.btalk.fragment.ChattingRoomFragment).findFirst().get().getView().findViewById(R.id.list_expandable);
        await(() -> grouped.getVisibility() == View.VISIBLE && grouped.getExpandableListAdapter() != null ? true : null);
        android.widget.ExpandableListAdapter groups = grouped.getExpandableListAdapter();
        // The team is group 0, holding the room with B.
        assertEquals(team.get("group_nm"), ((com.evdezo.btalk.model.Group) groups.getGroup(0)).getGroup_nm());
        assertEquals("묶어 보기", ((ChattingRoom) groups.getChild(0, 0)).getMsg());
        // The room with C, who is in no group, is under group 1, "미입력".
        assertEquals("미입력", ((com.evdezo.btalk.model.Group) groups.getGroup(1)).getGroup_nm());
        assertEquals("따로", ((ChattingRoom) groups.getChild(1, 0)).getMsg());
    }

    /**
     * With A's position set through HostGeocoder, the location dialog offers no level that can
     * still be added, so pressing add shows only a toast.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = HostGeocoder.class)
    public void theLocationDialogOffersNoLevelAlreadyListed() throws Exception {
        HostGeocoder.locate(activity);
        signIn("chatA", 2, false);
        // A plain AppCompatActivity hosts the dialog, which is built with null as its second
        // argument.
        android.support.v7.app.AppCompatActivity host = open(android.support.v7.app.AppCompatActivity.class, new Intent());
        new com.evdezo.btalk.dialog.ChattingLocationDialog(host, null).show(host.getSupportFragmentManager(), "chatting_location");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView levels = dialog.findViewById(android.R.id.list);
        await(() -> levels.getAdapter());
        // Pressing add once the levels are loaded must give this toast.
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("현재 위치에서 추가 가능한 채팅 지역이 없습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * After a video is sent, the next text must go out without the video as its attachment.
     */
    @Test
    public void aTextAfterAVideoIsSentWithoutIt() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom room = send("안녕", String.valueOf(b.getId()));
        ChattingActivity chat = open(ChattingActivity.class, new Intent(activity, ChattingActivity.class).putExtra("item", room));
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // the phone's media decoder: the clip's size, length and first frame
        for (int key : new int[]{android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT})
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(), key, "100");
        // Registers a duration of 0 and a frame at time 0 for the clip's path, next to the width
        // and height above.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        chat.findViewById(R.id.btn_add_attachment).performClick();
        pick(activity.getString(R.string.video));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(video)));
        // The video becomes the second row.
        messages(chat, 2);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("글만");
        chat.findViewById(R.id.btn_send).performClick();
        messages(chat, 3);
        // The server row of the later text has no attachment.
        assertEquals(null, server.db.find("chatting_msg", "msg", "글만").get(0).get("attachment"));
    }

    /**
     * With no signed-in user, opening a chat must send the app back to LogoActivity.
     */
    @Test
    public void aChatOpenedSignedOutGoesToTheLogoAndCloses() {
        MainApplication.mUser = null;
        // Built with no intent and a null mUser.
        ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class).setup();
        assertEquals(LogoActivity.class.getName(), shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());
        // The controller is kept here so the screen can be destroyed at the end of the test.
        chat.destroy();
    }

    /**
     * The search screen filters the room list by a member's nickname, and a long press on a result
     * deletes that room.
     */
    @Test
    public void roomsAreSearchedAndDeletedFromTheList() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        signIn("chatA", 2, false);
        send("b에게", String.valueOf(b.getId()));
        send("c에게", String.valueOf(c.getId()));
        // The static room list is filled from the server before the search screen opens.
        MainApplication.chattingRoomList = myRooms();
        SearchChattingRoomActivity search = open(SearchChattingRoomActivity.class, new Intent(activity, SearchChattingRoomActivity.class));
        ((EditText) search.findViewById(R.id.et_search)).setText(c.getNickname());
        ListView list = search.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The list is laid out so row 0 has a view to long press. The dialog's delete item then
        // removes the room.
        list.getChildAt(0).performLongClick();
        pick(activity.getString(R.string.delete));
        await(() -> list.getAdapter().getCount() == 0 ? true : null);
        // The deleted room, found by its last message, is gone from A's list on the server too.
        assertTrue(myRooms().stream().noneMatch(r -> r.getMsg().equals("c에게")));
    }

    /**
     * Text typed and not sent stays with the room for the next screen, and a drawn memo is sent as
     * a message.
     */
    @Test
    public void theUnsentTextStaysWithItsRoomAndAMemoIsSent() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom room = send("안녕", String.valueOf(b.getId()));
        Intent intent = new Intent(activity, ChattingActivity.class).putExtra("item", room);
        ChattingActivity chat = open(ChattingActivity.class, intent);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("쓰다 만 글");
        // A second screen for the same room starts with the text typed in the first, though it was
        // never sent.
        assertEquals("쓰다 만 글", ((EditText) open(ChattingActivity.class, intent).findViewById(R.id.et_msg)).getText().toString());

        chat.findViewById(R.id.btn_add_attachment).performClick();
        pick(activity.getString(R.string.memo));
        Intent board = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The board is opened from the intent the chat screen started for a result. Its result
        // intent is then handed back to the chat screen.
        DrawNoteBoard memo = open(DrawNoteBoard.class, board);
        memo.findViewById(R.id.view_color_red).performClick();
        memo.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(memo).getResultCode());
        shadowOf(chat).receiveResult(board, Activity.RESULT_OK, shadowOf(memo).getResultIntent());
        ListView list = messages(chat, 2);
        // The memo arrives as the second row, with msg_type 8.
        assertEquals(8, ((ChattingMsg) list.getAdapter().getItem(1)).getMsg_type());
        chat.findViewById(R.id.btn_add_attachment).performClick();
        // pick fails unless the map item is on offer after the memo.
        pick(activity.getString(R.string.map));
    }

    /**
     * A long-pressed message becomes the room's notice, and "never open" hides it on later
     * screens.
     */
    @Test
    public void aLongPressMakesANoticeWhichShowsUntilNeverOpen() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom room = send("모두 보세요", String.valueOf(b.getId()));
        Intent intent = new Intent(activity, ChattingActivity.class).putExtra("item", room);
        ChattingActivity chat = open(ChattingActivity.class, intent);
        messages(chat, 1).getChildAt(0).performLongClick();
        pick(activity.getString(R.string.notice1));
        // Waits for a chatting_notice row for this room.
        await(() -> server.db.find("chatting_notice", "chatting_room_id", room.getId()).isEmpty() ? null : true);

        ChattingActivity again = open(ChattingActivity.class, intent);
        await(() -> again.findViewById(R.id.view_notice).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("모두 보세요", ((TextView) again.findViewById(R.id.tv_notice_msg)).getText().toString());
        again.findViewById(R.id.btn_never_open_notice).performClick();
        ChattingActivity third = open(ChattingActivity.class, intent);
        messages(third, 1);
        // Lets delayed work on the third screen run before the check, so a notice shown late would
        // still be caught.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, third.findViewById(R.id.view_notice).getVisibility());
    }

    /**
     * One message with an image and a position from A, and one placed message from B.
     */
    @Test
    public void tappingAnImageOpensThePhotoAndTheMapPanelMarksEachMember() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        File image = File.createTempFile("photo", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ChattingMsg m = text("이미지", String.valueOf(b.getId()), null);
        m.setMsg_type(2);
        m.setLatitude(37.5);
        m.setLongitude(127.0);
        ChattingRoom room = send(m, new ArrayList<String>(Collections.singletonList(image.getPath())), new ArrayList<Location>()).get(0);
        as(b);
        ChattingMsg there = text("여기", null, room);
        there.setLatitude(35.1);
        there.setLongitude(129.0);
        send(there, new ArrayList<String>(), new ArrayList<Location>());

        ChattingActivity chat = open(ChattingActivity.class, new Intent(activity, ChattingActivity.class).putExtra("item", room));
        // Row 0 is A's image message. Clicking its attachment starts PhotoDetailsActivity with one
        // image path.
        messages(chat, 2).getChildAt(0).findViewById(R.id.view_attachment).performClick();
        Intent photo = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoDetailsActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getStringArrayExtra("imagePaths").length);

        com.google.android.gms.maps.SupportMapFragment map = (com.google.android.gms.maps.SupportMapFragment)
                chat.getSupportFragmentManager().findFragmentById(R.id.view_map_content);
        AtomicReference<com.google.android.gms.maps.GoogleMap> google = new AtomicReference<>();
        // The GoogleMap arrives through a callback. Both members' messages have coordinates, so
        // two markers are expected.
        map.getMapAsync(google::set);
        await(() -> google.get().getMarkers().size() == 2 ? true : null);
        chat.findViewById(R.id.btn_mapoption).performClick();
        // The map option button starts MapOptionActivity for a result.
        assertEquals(MapOptionActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * A leaves a group room from the room screen's menu, and the room stays for the others.
     */
    @Test
    public void aMemberLeavesAGroupFromTheRoomMenu() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        signIn("chatA", 2, false);
        ChattingActivity chat = chatWith(b, c);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("모두 안녕");
        chat.findViewById(R.id.btn_send).performClick();
        messages(chat, 1);
        // btn_out makes A leave, and the screen closes.
        chat.findViewById(R.id.btn_out).performClick();
        await(() -> chat.isFinishing() ? true : null);
        assertTrue(myRooms().stream().noneMatch(r -> "모두 안녕".equals(r.getMsg())));
        as(b);
        // B still sees the room, now with two members, B and C.
        assertEquals(2, myRooms().stream().filter(r -> "모두 안녕".equals(r.getMsg())).findFirst().get().getMember_cnt());
    }

    /**
     * Choosing one of my chatting locations switches to it and restarts the app at LogoActivity.
     */
    @Test
    public void myChattingLocationsSwitchAndRestartTheProgram() throws Exception {
        User a = signIn("chatA", 2, false);
        String gu = unique("부산광역시 해운대구");
        // Two locations, the second extending the first by one more word.
        for (String nm : new String[]{gu, gu + " 우동"}) {
            ChattingLocation l = new ChattingLocation();
            l.setFull_nm(nm);
            done(r -> new AddChattingLocationTask(activity, l, r::set).execute());
        }
        as(a);
        MyChattingLocationActivity mine = open(MyChattingLocationActivity.class, new Intent(activity, MyChattingLocationActivity.class));
        ListView list = mine.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null ? true : null);
        ((EditText) mine.findViewById(R.id.et_search)).setText("우동");
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) mine.findViewById(R.id.et_search)).setText("");
        // Picks the row whose full name is gu, whichever position it holds after the filter is
        // cleared.
        int row = ((ChattingLocation) list.getAdapter().getItem(0)).getFull_nm().equals(gu) ? 0 : 1;
        list.performItemClick(null, row, row);
        await(() -> mine.isFinishing() ? true : null);
        // The choice restarts the app at LogoActivity.
        assertEquals(LogoActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals(gu, as(a).getFull_nm());
    }

    /** Its menu enters a chatting location of where the phone is now (here 중구, away from 해운대구), or leaves the current one. */
    @Test
    @Config(shadows = HostGeocoder.class)
    public void myChattingLocationsMenuEntersWhereThePhoneIsOrLeaves() throws Exception {
        // The position is set for the application, so every screen opened below sees it.
        HostGeocoder.locate(RuntimeEnvironment.getApplication());
        User a = signIn("chatA", 2, false);
        ChattingLocation away = new ChattingLocation();
        away.setFull_nm(unique("부산광역시 해운대구"));
        done(r -> new AddChattingLocationTask(activity, away, r::set).execute());
        as(a);
        ChattingLocationDialog enter = locationDialog();
        ListView levels = enter.getDialog().findViewById(android.R.id.list);
        await(() -> levels.getAdapter());
        // Presses the entrance button of levels row 1, then the positive button of the
        // confirmation dialog that follows.
        levels.getAdapter().getView(1, null, levels).findViewById(R.id.btn_entrance).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> enter.getActivity().isFinishing() ? true : null);
        assertEquals(LogoActivity.class.getName(), shadowOf(enter.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // A's current location is now the one the dialog offered.
        assertEquals("대한민국 서울특별시 중구", as(a).getFull_nm());

        ChattingLocationDialog exit = locationDialog();
        // Leaving from the dialog sets A's location id back to 0.
        exit.getDialog().findViewById(R.id.btn_exit).performClick();
        await(() -> exit.getActivity().isFinishing() ? true : null);
        assertEquals(0, as(a).getChattinglocation_id());
    }

    /** The dialog that my chatting locations' menu opens. */
    private ChattingLocationDialog locationDialog() {
        // Opens the screen, chooses its chatting location menu item, and runs the looper so the
        // dialog fragment has been added before it is looked up by its tag.
        MyChattingLocationActivity mine = open(MyChattingLocationActivity.class, new Intent(activity, MyChattingLocationActivity.class));
        shadowOf(mine).clickMenuItem(R.id.action_chatting_location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ChattingLocationDialog) mine.getSupportFragmentManager().findFragmentByTag("chatting_location");
    }

    /**
     * A message with room type 3 and msg type 51 makes a room of its own. The other rooms screen
     * lists only that room.
     */
    @Test
    public void theOtherRoomsScreenListsRoomsWithIndividualMessages() throws Exception {
        User b = signIn("chatB", 2, false);
        signIn("chatA", 2, false);
        ChattingRoom plain = send("보통", String.valueOf(b.getId()));
        ChattingMsg individual = text("쪽지", String.valueOf(b.getId()), null);
        // Room type 3 and msg type 51 are set after text(), replacing the 1 and 1 it gave.
        individual.setRoom_type(3);
        individual.setMsg_type(51);
        ChattingRoom room = send(individual, new ArrayList<String>(), new ArrayList<Location>()).get(0);
        ChattingRoomActivity others = open(ChattingRoomActivity.class, new Intent(activity, ChattingRoomActivity.class));
        ListView list = others.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null ? true : null);
        // The plain room to B is not on this screen.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(room.getId(), ((ChattingRoom) list.getAdapter().getItem(0)).getId());
        assertNotEquals(plain.getId(), room.getId());
    }

    /**
     * An open message popup is replaced by a newer message that arrives by broadcast, and opening
     * it goes to the newer one.
     */
    @Test
    public void anIncomingMessagePopsUpAndANewerOneReplacesIt() throws Exception {
        signIn("chatA", 2, false);
        ChattingMsg first = new ChattingMsg();
        first.setNickname("보낸이");
        first.setMsg("처음");
        ChattingMsgDialogActivity popup = open(ChattingMsgDialogActivity.class, new Intent(activity, ChattingMsgDialogActivity.class)
                .putExtra("push_type", "1").putExtra("isShowContent", true).putExtra("chattingMsg", first));
        // The popup's static isActive is true once it is open.
        assertTrue(ChattingMsgDialogActivity.isActive);
        ChattingMsg second = new ChattingMsg();
        second.setNickname("보낸이");
        second.setMsg("다음");
        // The newer message comes with isShowContent false, so the popup shows the
        // new_chatting_msg string instead of the text.
        activity.sendBroadcast(new Intent(StaticValues.CHATTING_MSG_RECEIVE_POPUP).putExtra("chattingMsg", second).putExtra("isShowContent", false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.new_chatting_msg), ((TextView) popup.findViewById(R.id.tv_msg)).getText().toString());
        popup.findViewById(R.id.btn_open).performClick();
        Intent start = shadowOf(popup).getNextStartedActivity();
        // Opening hands on the newer message as "pushItem".
        assertEquals("다음", ((ChattingMsg) start.getSerializableExtra("pushItem")).getMsg());
    }

    /**
     * A opens a room of type 4 to B and C. Each member's page shows only the owner's messages and
     * that member's own.
     */
    @Test
    public void inAConsultRoomEachMemberSeesOnlyTheirThreadWithTheOwner() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        // A signs in with user_gb 1, the store user of signIn, and owns the room.
        signIn("chatA", 1, false);
        ChattingMsg open = text("상담 시작", b.getId() + "," + c.getId(), null);
        open.setRoom_type(4);
        open.setMsg_type(51);
        ChattingRoom room = send(open, new ArrayList<String>(), new ArrayList<Location>()).get(0);
        as(b);
        send(text("b의 질문", null, room), new ArrayList<String>(), new ArrayList<Location>());
        as(c);
        send(text("c의 질문", null, room), new ArrayList<String>(), new ArrayList<Location>());
        // C's page, read last as C, holds the opening message and C's question, not B's.
        assertEquals(java.util.Arrays.asList("상담 시작", "c의 질문"), page(room, 0).stream().map(ChattingMsg::getMsg).collect(java.util.stream.Collectors.toList()));
    }

    /**
     * An admin adding a friend to a one-to-one chat is asked for a title and gets a new room of
     * type 4 with all three members.
     */
    @Test
    public void anAdministratorAddingAFriendToAOneToOneRoomOpensATitledConsultRoom() throws Exception {
        User b = signIn("chatB", 2, false);
        User c = signIn("chatC", 2, false);
        // A is signed in as an admin.
        User a = signIn("chatA", 2, true);
        ChattingActivity chat = chatWith(b);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("안녕");
        chat.findViewById(R.id.btn_send).performClick();
        messages(chat, 1);
        ListView members = chat.findViewById(R.id.frame_chatting_menu).findViewById(android.R.id.list);
        // Waits until the room menu lists the two members of the one-to-one room.
        await(() -> members.getAdapter().getCount() == 2 ? true : null);
        chat.findViewById(R.id.view_add_chatting_friend).performClick();
        Intent pickIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.evdezo.btalk.activity.SelectFriendActivity pick = open(com.evdezo.btalk.activity.SelectFriendActivity.class, pickIntent);
        ListView users = pick.findViewById(android.R.id.list);
        await(() -> users.getAdapter());
        for (int i = 0; i < users.getAdapter().getCount(); i++)
            if (((User) users.getAdapter().getItem(i)).getId() == c.getId()) users.getAdapter().getView(i, null, users).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_complete);
        // Completing the pick must bring up an AlertDialog that asks for the room's title.
        android.support.v7.app.AlertDialog title = await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                ? (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog() : null);
        ((EditText) title.findViewById(R.id.edittext)).setText("상담방");
        title.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The pick screen's result goes back to the chat, which then starts the new room's screen.
        shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        Intent next = shadowOf(chat).getNextStartedActivity();
        // The new room's screen is started with room_type 4. The default of 1 would show the extra
        // is missing.
        assertEquals(4, next.getIntExtra("room_type", 1));
        ChattingActivity consult = open(ChattingActivity.class, next);
        // The title joins the typed name, the count 2 and the room_manager label in brackets.
        assertEquals("상담방 2 (" + activity.getString(R.string.room_manager) + ")", consult.getSupportActionBar().getTitle().toString());
        ((EditText) consult.findViewById(R.id.et_msg)).setText("상담 시작");
        consult.findViewById(R.id.btn_send).performClick();
        messages(consult, 1);
        java.util.Map<String, Object> room = server.db.find("chatting_room", "title", "상담방", "user_id", a.getId()).get(0);
        // The server room titled "상담방" and owned by A has three members, A, B and C, and room_type
        // 4.
        assertEquals(3, server.db.find("chatting_member", "chatting_room_id", room.get("id")).size());
        assertEquals("4", String.valueOf(room.get("room_type")));
    }
}
