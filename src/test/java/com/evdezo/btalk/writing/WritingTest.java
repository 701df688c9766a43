/*
 * Drives the group board end to end. Writings are saved and queried through the app's async tasks
 * against the server.db fixture, and the screens are built with Robolectric. Each test makes a
 * fresh group with group(), gives the writer a CRUD authority row with member(), and signs its
 * users in. login replaces MainApplication.mUser, so later tasks run as that user. The writing()
 * helper routes ids by type: type 1 carries receivers, type 3 carries grantors, and the tests use
 * type 2 for notices.
 */
package com.evdezo.btalk.writing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddNoticeActivity;
import com.evdezo.btalk.activity.WritingDetailsActivity;
import com.evdezo.btalk.activity.SearchWritingActivity;
import com.evdezo.btalk.activity.NoticeActivity;
import com.evdezo.btalk.activity.GroupMainActivity;
import com.evdezo.btalk.activity.AddWritingActivity;
import com.evdezo.btalk.activity.FileStorageActivity;
import com.evdezo.btalk.activity.PhotoAlbumActivity;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.asyncTask.AddReserveWritingTask;
import com.evdezo.btalk.asyncTask.AddWritingTask;
import com.evdezo.btalk.asyncTask.DelFileLogicByRealPath;
import com.evdezo.btalk.asyncTask.GetAuthorityListTask;
import com.evdezo.btalk.asyncTask.GetFileTask;
import com.evdezo.btalk.asyncTask.GetWritingListTask;
import com.evdezo.btalk.asyncTask.GetWritingUserListTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.asyncTask.UpdateWritingApprovalTask;
import com.evdezo.btalk.asyncTask.UpdateWritingReadTask;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.myUtils.AuthorityUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.sangcomz.fishbun.define.Define;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The group board's server rules, reached through the app's writing tasks, and the notice editor. */
public class WritingTest extends AppTest {

    /**
     * The unique name keeps groups from separate tests apart. The inserted row's generated "id" is
     * returned as a Long.
     */
    private long group() {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("group_nm", unique("그룹"));
        return (Long) server.db.insert("group", g).get("id");
    }

    /** The user may write in the group (ROLE_WRITING_MANAGEMENT "C"), which makes a member. */
    private void member(User u, long groupId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.getId());
        m.put("group_id", groupId);
        m.put("authority_id", 6L);
        // CRUD grants all four letters, so the writer can create, read, modify and delete in the
        // group.
        m.put("authority_st", "CRUD");
        server.db.insert("authoritymap", m);
    }

    /**
     * The first user the login task returns becomes the current user; every later task and screen
     * acts as him.
     */
    private void login(User u) throws Exception {
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, u, (list, x) -> r.set(list)).execute();
        MainApplication.mUser = await(r).get(0);
    }

    /**
     * Type 1 puts the ids into receiver_ids and type 3 into grantor_ids, clearing the other field;
     * any other type clears both. Receiver confirmation is always requested.
     */
    private Writing writing(long groupId, int type, String content, String receiverIds) {
        Writing w = new Writing();
        w.setGroup_id(groupId);
        w.setWriting_type(type);
        w.setContent(content);
        w.setReceiver_confirm_fl("Y");
        w.setReceiver_ids(type == 1 ? receiverIds : "");
        w.setGrantor_ids(type == 3 ? receiverIds : "");
        return w;
    }

    /**
     * The files go in as the fourth argument; the other lists stay empty.
     */
    private RequestResult save(Writing w, ArrayList<String> files) throws Exception {
        AtomicReference<RequestResult> r = new AtomicReference<>();
        new AddWritingTask(activity, w, new ArrayList<String>(), files, new ArrayList<Location>(), r::set).execute();
        return await(r);
    }

    private ArrayList<Writing> search(SearchWriting s) throws Exception {
        // A SearchWriting that leaves del_fl empty is narrowed to undeleted writings.
        if (s.getDel_fl().isEmpty()) s.setDel_fl("N");
        AtomicReference<ArrayList<Writing>> r = new AtomicReference<>();
        new GetWritingListTask(activity, s, r::set).execute();
        return await(r);
    }

    private SearchWriting inGroup(long groupId) {
        SearchWriting s = new SearchWriting();
        s.setGroup_id(groupId);
        return s;
    }

    @Test
    public void receiverSeesAnUnreadWritingUntilConfirmingItAndOutsidersSeeNothing() throws Exception {
        User receiver = signIn("rcv", 2, false), outsider = signIn("out", 2, false), writer = signIn("wr", 2, false);
        long g = group();
        member(writer, g);
        // "0" is the status of an accepted request throughout these tests.
        assertEquals("0", save(writing(g, 1, "회의 안내", String.valueOf(receiver.getId())), new ArrayList<String>()).get_STATUS());

        login(outsider);
        // The outsider has no authority row in the group, so the group search returns nothing.
        assertTrue(search(inGroup(g)).isEmpty());

        login(receiver);
        SearchWriting unread = inGroup(g);
        // Limits the search to writings this receiver has not yet confirmed.
        unread.setWritingUnconfirmedType(StaticValues.WritingUnconfirmedType.receiver);
        Writing w = search(unread).get(0);
        assertEquals("N", w.getRead_fl());
        assertEquals(1, w.getReceiver_cnt());
        AtomicReference<RequestResult> read = new AtomicReference<>();
        new UpdateWritingReadTask(activity, w.getId(), read::set).execute();
        // Marking the writing read removes it from the unconfirmed search below.
        assertEquals("0", await(read).get_STATUS());
        assertTrue(search(unread).isEmpty());

        AtomicReference<ArrayList<User>> receivers = new AtomicReference<>();
        new GetWritingUserListTask(activity, 1, w.getId(), receivers::set).execute();
        // The receiver list for the writing now shows the receiver as received.
        assertEquals("Y", await(receivers).get(0).getReceive_fl());
    }

    @Test
    public void pagesGoOlderFromTheLastIdAndNewerFromTheFirstId() throws Exception {
        User writer = signIn("page", 2, false);
        long g = group();
        member(writer, g);
        // Saved in order "1", "2", "3", so "3" is the newest.
        for (String c : new String[]{"1", "2", "3"}) save(writing(g, 1, c, ""), new ArrayList<String>());

        SearchWriting s = inGroup(g);
        s.setLimit(2);
        ArrayList<Writing> first = search(s);
        // Pages run newest first: the first page of two is "3" then "2".
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(first.get(0).getContent(), first.get(1).getContent()));
        // The id of the oldest row on the page fetches the next older page, which starts at "1".
        s.setLast_id(first.get(1).getId());
        assertEquals("1", search(s).get(0).getContent());

        save(writing(g, 1, "4", ""), new ArrayList<String>());
        // A newer-refresh with first_id set to the newest known writing ("3") returns only "4",
        // even though last_id is still set from the previous page.
        s.setNewRefreshing(true);
        s.setFirst_id(first.get(0).getId());
        ArrayList<Writing> newer = search(s);
        assertEquals(1, newer.size());
        assertEquals("4", newer.get(0).getContent());
    }

    @Test
    public void anApprovalIsRejectedOnceOneGrantorRejectsAndOnlyGrantorsDecide() throws Exception {
        User g1 = signIn("gr1", 2, false), g2 = signIn("gr2", 2, false), writer = signIn("apw", 2, false);
        long g = group();
        member(writer, g);
        // Two grantors, comma-joined.
        save(writing(g, 3, "결재 요청", g1.getId() + "," + g2.getId()), new ArrayList<String>());
        long id = search(inGroup(g)).get(0).getId();

        AtomicReference<RequestResult> r = new AtomicReference<>();
        new UpdateWritingApprovalTask(activity, id, "Y", (x, st) -> r.set(x)).execute();
        // Before any grantor logs in, the approval is refused with status "1".
        assertEquals("1", await(r).get_STATUS());

        login(g1);
        // r is cleared so the next await waits for the new callback instead of returning the
        // previous result.
        r.set(null);
        new UpdateWritingApprovalTask(activity, id, "Y", (x, st) -> r.set(x)).execute();
        await(r);
        // One approval out of two grantors keeps the overall status at W (waiting).
        assertEquals("W", search(inGroup(g)).get(0).getApproval_st());
        login(g2);
        // g2's own decision is still W before he acts.
        assertEquals("W", search(inGroup(g)).get(0).getUser_approval_st());
        r.set(null);
        new UpdateWritingApprovalTask(activity, id, "N", (x, st) -> r.set(x)).execute();
        await(r);
        // A single rejection makes the whole approval N, although g1 approved.
        assertEquals("N", search(inGroup(g)).get(0).getApproval_st());
    }

    @Test
    public void aReservedWritingReachesItsReceiversOnlyAtItsTime() throws Exception {
        User receiver = signIn("rsv", 2, false), writer = signIn("rsw", 2, false);
        long g = group();
        member(writer, g);
        // One hour ahead, in the same "yyyy-MM-dd HH:mm" form the reserve dialog produces.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600_000));
        // The reserve task takes no callback, so it gets its own activity and the test waits for
        // that activity to finish.
        android.app.Activity form = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AddReserveWritingTask(form, writing(g, 1, "예약", String.valueOf(receiver.getId())),
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Location>(), later).execute();
        // The lambda returns null until the form finishes, so await keeps waiting.
        await(() -> form.isFinishing() ? true : null);
        Writing w = search(inGroup(g)).get(0);
        // The writer already sees the reserved writing in the group, with its one receiver.
        assertEquals(1, w.getReceiver_cnt());

        login(receiver);
        SearchWriting mine = new SearchWriting();
        mine.setReceiver_id(receiver.getId());
        // Before reserve_time the receiver's own search finds nothing.
        assertTrue(search(mine).isEmpty());
        // Moves reserve_time to one second ago (epoch seconds), after which the receiver search
        // finds the writing.
        server.db.get("writing", w.getId()).put("reserve_time", System.currentTimeMillis() / 1000 - 1);
        assertEquals("예약", search(mine).get(0).getContent());
    }

    @Test
    public void aCommentCountsOnItsWritingAndStaysOffTheBoard() throws Exception {
        User writer = signIn("cmw", 2, false);
        long g = group();
        member(writer, g);
        save(writing(g, 1, "본문", ""), new ArrayList<String>());
        long id = search(inGroup(g)).get(0).getId();
        Writing comment = writing(g, 1, "댓글", "");
        // A parent_id makes the saved writing a comment on the first one.
        comment.setParent_id(id);
        save(comment, new ArrayList<String>());

        ArrayList<Writing> board = search(inGroup(g));
        // The board lists only the parent, whose comment_cnt counts the comment; the comment is
        // found by searching on parent_id.
        assertEquals(1, board.size());
        assertEquals(1, board.get(0).getComment_cnt());
        SearchWriting comments = new SearchWriting();
        comments.setParent_id(id);
        assertEquals("댓글", search(comments).get(0).getContent());
    }

    /**
     * A 4x4 PNG in a temp file serves as a picked photo.
     */
    private static java.io.File png() throws Exception {
        java.io.File png = java.io.File.createTempFile("photo", ".png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
        return png;
    }

    /**
     * Only the id is set; the screens receive the Group as the serializable "group" extra.
     */
    private Group groupExtra(long id) {
        Group group = new Group();
        group.setId(id);
        return group;
    }

    @Test
    public void theFileStorageListsTheGroupsFilesAndATapDownloadsAndOpensOne() throws Exception {
        User writer = signIn("fw", 2, false);
        long g = group();
        member(writer, g);
        java.io.File doc = java.io.File.createTempFile("보고서", ".txt");
        Files.write(doc.toPath(), "내용".getBytes("UTF-8"));
        save(writing(g, 1, "첨부", ""), new ArrayList<>(Arrays.asList(doc.getPath())));
        // The attachment is counted on the writing.
        assertEquals(1, search(inGroup(g)).get(0).getFile_cnt());

        FileStorageActivity storage = Robolectric.buildActivity(FileStorageActivity.class,
                new Intent(activity, FileStorageActivity.class).putExtra("group", groupExtra(g))).setup().get();
        ListView list = (ListView) storage.findViewById(android.R.id.list);
        // The lambda returns null until the adapter holds the one file row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        // getView builds the row directly, so no layout pass is needed before clicking it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(doc.getName(), ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
        row.performClick();
        // The tap downloads to external storage under DOWNLOAD_PATH, keeping the original file
        // name.
        java.io.File got = new java.io.File(android.os.Environment.getExternalStorageDirectory() + StaticValues.DOWNLOAD_PATH, doc.getName());
        // The toast is awaited before the file's bytes are compared.
        await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("내용", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    @Test
    public void aFileGoesByItsPath() throws Exception {
        User writer = signIn("fd", 2, false);
        long g = group();
        member(writer, g);
        java.io.File doc = java.io.File.createTempFile("삭제할파일", ".txt");
        save(writing(g, 1, "첨부", ""), new ArrayList<>(Arrays.asList(doc.getPath())));
        // A writing's attachment is listed under its group: table "group", row g, undeleted.
        File where = new File();
        where.setDel_fl("N");
        where.setTb_nm("group");
        where.setTb_id(g);
        AtomicReference<ArrayList<File>> files = new AtomicReference<>();
        new GetFileTask(activity, where, files::set).execute();
        AtomicReference<RequestResult> del = new AtomicReference<>();
        // Deletes by the file's real path; 0 is the position the callback is handed back.
        new DelFileLogicByRealPath(activity, await(files).get(0).getReal_path(), (x, position) -> del.set(x), 0).execute();
        assertEquals("0", await(del).get_STATUS());
        files.set(null);
        new GetFileTask(activity, where, files::set).execute();
        // files is cleared before the second lookup, which must then come back empty.
        assertTrue(await(files).isEmpty());
    }

    @Test
    public void photosAddedToTheAlbumShowInItsGridAndOpenInTheViewer() throws Exception {
        User writer = signIn("alb", 2, false);
        long g = group();
        member(writer, g);
        java.io.File png = png();

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent(activity, PhotoAlbumActivity.class).putExtra("group", groupExtra(g))).setup().get();
        // Opening the add menu shows a dialog whose positive button starts the picker activity.
        shadowOf(album).clickMenuItem(R.id.action_add);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent picker = shadowOf(album).getNextStartedActivity();
        // The picker result carries the chosen paths under Define.INTENT_PATH.
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Define.INTENT_PATH, new ArrayList<>(Arrays.asList(png.getPath()))));

        GridView grid = (GridView) album.findViewById(android.R.id.list);
        // Upload and reload are asynchronous, so the test waits for the grid to show the one
        // photo.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 ? true : null);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoDetailsActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the photo opens the viewer with the uploaded path in "imagePaths".
        assertTrue(viewer.getStringArrayExtra("imagePaths")[0].endsWith(".png"));
    }

    @Test
    public void aNoticeIsWrittenAndThenModifiedInPlace() throws Exception {
        User writer = signIn("ntc", 2, false);
        long g = group();
        member(writer, g);
        Writing item = new Writing();
        item.setGroup_id(g);
        // An "item" holding only a group id makes the notice editor create a new notice.
        ActivityController<AddNoticeActivity> c = Robolectric.buildActivity(AddNoticeActivity.class,
                new Intent(activity, AddNoticeActivity.class).putExtra("item", item)).setup();
        ((EditText) c.get().findViewById(R.id.et_content)).setText("휴무 안내");
        shadowOf(c.get()).clickMenuItem(R.id.action_send);
        await(() -> c.get().isFinishing() ? true : null);

        SearchWriting notices = inGroup(g);
        // Notices are type 2 and are found only when that type is asked for; the plain board
        // search returns none.
        notices.setWriting_type(2);
        Writing notice = search(notices).get(0);
        assertTrue(search(inGroup(g)).isEmpty());

        // Passing the saved notice as "item" makes the editor modify it.
        ActivityController<AddNoticeActivity> m = Robolectric.buildActivity(AddNoticeActivity.class,
                new Intent(activity, AddNoticeActivity.class).putExtra("item", notice)).setup();
        ((EditText) m.get().findViewById(R.id.et_content)).setText("휴무 변경");
        shadowOf(m.get()).clickMenuItem(R.id.action_send);
        await(() -> m.get().isFinishing() ? true : null);
        ArrayList<Writing> after = search(notices);
        // Still a single notice after the edit, so it was changed in place, not added again.
        assertEquals(1, after.size());
        assertEquals("휴무 변경", after.get(0).getContent());
    }

    /** A group the writer is a member of, as the screens get it. */
    private Group boardGroup(User writer) {
        long id = group();
        member(writer, id);
        Group group = groupExtra(id);
        // The name is read back from the db so the Group matches the stored row.
        group.setGroup_nm(String.valueOf(server.db.get("group", id).get("group_nm")));
        return group;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static int rows(ListView l) {
        // Header views are left out of the count, and a missing adapter counts as zero.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount();
    }

    @Test
    public void theBoardShowsTheGroupsWritingsAndNewerOnesOnSwipe() throws Exception {
        User writer = signIn("bw", 2, false);
        Group g = boardGroup(writer);
        save(writing(g.getId(), 1, "첫 글", ""), new ArrayList<String>());
        GroupMainActivity board = Robolectric.buildActivity(GroupMainActivity.class,
                new Intent(activity, GroupMainActivity.class).putExtra("group", g)).setup().visible().get();
        ListView l = list(board);
        await(() -> rows(l) == 1 ? true : null);
        save(writing(g.getId(), 1, "둘째 글", ""), new ArrayList<String>());
        ((android.support.v4.widget.SwipeRefreshLayout) board.findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
        com.evdezo.btalk.fragment.WritingFragment f = (com.evdezo.btalk.fragment.WritingFragment) board.getSupportFragmentManager().findFragmentById(R.id.content);
        f.onRefresh();
        await(() -> rows(l) == 2 ? true : null);
        // The first row after the headers is the newest writing.
        View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        assertEquals("둘째 글", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        row.performClick();
        Intent details = shadowOf(board).getNextStartedActivity();
        assertEquals(WritingDetailsActivity.class.getName(), details.getComponent().getClassName());

        ((android.support.design.widget.NavigationView) board.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.navi_file_storage, 0);
        Intent files = shadowOf(board).getNextStartedActivity();
        assertEquals(FileStorageActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(g.getId(), ((Group) files.getSerializableExtra("group")).getId());
    }

    @Test
    public void aWritingIsWrittenToItsReceiversFromTheBoard() throws Exception {
        User receiver = signIn("wrr", 2, false), writer = signIn("wrw", 2, false);
        Group g = boardGroup(writer);
        AtomicReference<ArrayList<Authority>> roles = new AtomicReference<>();
        // Loads the writer's authority rows into AuthorityUtil, the same static list the board
        // reads for its permission checks.
        new GetAuthorityListTask(activity, new Group(), writer, roles::set).execute();
        AuthorityUtil.setAuthorityList(await(roles));
        GroupMainActivity board = Robolectric.buildActivity(GroupMainActivity.class,
                new Intent(activity, GroupMainActivity.class).putExtra("group", g)).setup().visible().get();
        shadowOf(board).clickMenuItem(R.id.action_add_writing);
        Intent form = shadowOf(board).getNextStartedActivityForResult().intent;

        ActivityController<AddWritingActivity> c = Robolectric.buildActivity(AddWritingActivity.class, form).setup();
        AddWritingActivity add = c.get();
        ((EditText) add.findViewById(R.id.et_content)).setText("수신자 글");
        add.findViewById(R.id.btn_select_receiver).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        // The receiver picker is started with GO_SELECT_RECEIVER in its "requestCode" extra.
        assertEquals(StaticValues.GO_SELECT_RECEIVER, pick.getIntExtra("requestCode", 0));
        // The picked receiver comes back in "checkList".
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("checkList", new ArrayList<>(Arrays.asList(receiver))));
        add.findViewById(R.id.btn_photo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Define.INTENT_PATH, new ArrayList<>(Arrays.asList(png().getPath()))));
        // One picked photo gives one image in the form's grid.
        assertEquals(1, ((GridView) add.findViewById(R.id.gv_image)).getAdapter().getCount());
        add.findViewById(R.id.btn_map).performClick();
        Location place = new Location();
        place.setAddress("서울시청");
        place.setLatitude(37.5663);
        place.setLongitude(126.9779);
        // The map picker also answers through "checkList", here with one Location.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("checkList", new ArrayList<>(Arrays.asList(place))));
        shadowOf(add).clickMenuItem(R.id.action_send);
        await(() -> add.isFinishing() ? true : null);

        login(receiver);
        SearchWriting s = new SearchWriting();
        s.setDel_fl("N");
        s.setReceiver_id(receiver.getId());
        Writing w = search(s).get(0);
        assertEquals("수신자 글", w.getContent());
        assertEquals(1, w.getLocation_cnt());
        // Seen as the receiver, the writing keeps its content, one location and the PNG image.
        assertTrue(w.getImage_paths().endsWith(".png"));
    }

    @Test
    public void aReceiverConfirmsReadingAndTheBoardRowFollows() throws Exception {
        User receiver = signIn("drr", 2, false), writer = signIn("drw", 2, false);
        Group g = boardGroup(writer);
        save(writing(g.getId(), 1, "확인 요청", String.valueOf(receiver.getId())), new ArrayList<String>());
        login(receiver);
        GroupMainActivity board = Robolectric.buildActivity(GroupMainActivity.class,
                new Intent(activity, GroupMainActivity.class).putExtra("group", g)).setup().visible().get();
        ListView l = list(board);
        await(() -> rows(l) == 1 ? true : null);
        View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        // An unconfirmed writing shows the unconfirmed marker on its board row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unconfirmed).getVisibility());
        row.performClick();
        Intent open = shadowOf(board).getNextStartedActivityForResult().intent;
        leftWhileAsking(WritingDetailsActivity.class, open, "/mobile/writing/searchUser.do");

        WritingDetailsActivity d = Robolectric.buildActivity(WritingDetailsActivity.class, open).setup().visible().get();
        // The lambda returns null until the details screen shows the confirm button.
        await(() -> d.findViewById(R.id.btn_confirm_read).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("확인 요청", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(R.id.btn_confirm_read).performClick();
        // Confirming sets a result intent whose "item" carries read_fl "Y".
        await(() -> shadowOf(d).getResultIntent());
        Writing back = (Writing) shadowOf(d).getResultIntent().getSerializableExtra("item");
        // Handing that result to the board refreshes the row, so the marker disappears.
        shadowOf(board).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("Y", back.getRead_fl());
        View again = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        assertEquals(View.GONE, again.findViewById(R.id.tv_unconfirmed).getVisibility());

        ((EditText) d.findViewById(R.id.et_comment)).setText("확인했습니다");
        d.findViewById(R.id.btn_send_comment).performClick();
        ListView comments = (ListView) d.findViewById(R.id.lv_comment);
        // The lambda returns null until the sent comment appears as the list's one row.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1 ? true : null);
    }

    @Test
    public void searchFindsByContent() throws Exception {
        User writer = signIn("sw", 2, false);
        Group g = boardGroup(writer);
        save(writing(g.getId(), 1, "사과 이야기", ""), new ArrayList<String>());
        save(writing(g.getId(), 1, "배 이야기", ""), new ArrayList<String>());
        SearchWritingActivity s = Robolectric.buildActivity(SearchWritingActivity.class,
                new Intent(activity, SearchWritingActivity.class).putExtra("group", g)).setup().get();
        ((EditText) s.findViewById(R.id.et_content)).setText("사과");
        s.findViewById(R.id.btn_search).performClick();
        // Only the writing containing "사과" matches, so exactly one row is shown.
        await(() -> rows(list(s)) == 1 ? true : null);
    }

    @Test
    public void noticesOfTheGroupAreListed() throws Exception {
        User writer = signIn("nw", 2, false);
        Group g = boardGroup(writer);
        Writing w = new Writing();
        w.setGroup_id(g.getId());
        w.setWriting_type(2);
        w.setContent("공지 하나");
        AtomicReference<RequestResult> r = new AtomicReference<>();
        new AddWritingTask(activity, w, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Location>(), r::set).execute();
        await(r);
        NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(activity, NoticeActivity.class).putExtra("group", g)).setup().get();
        await(() -> rows(list(n)) == 1 ? true : null);
        View row = list(n).getAdapter().getView(0, null, list(n));
        assertEquals("공지 하나", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void modifyChangesTheSameWritingAndForwardOpensTheFormWithTheOriginal() throws Exception {
        User receiver = signIn("mr", 2, false), writer = signIn("mw", 2, false);
        Group g = boardGroup(writer);
        save(writing(g.getId(), 1, "원래 글", String.valueOf(receiver.getId())), new ArrayList<String>());
        SearchWriting s = new SearchWriting();
        s.setDel_fl("N");
        s.setGroup_id(g.getId());
        AtomicReference<ArrayList<Writing>> r = new AtomicReference<>();
        new GetWritingListTask(activity, s, r::set).execute();
        Writing w = await(r).get(0);

        AddWritingActivity edit = Robolectric.buildActivity(AddWritingActivity.class,
                new Intent(activity, AddWritingActivity.class).putExtra("item", w).putExtra("group", g)).setup().get();
        EditText et = (EditText) edit.findViewById(R.id.et_content);
        assertEquals("원래 글", et.getText().toString());
        // The lambda returns null until the receiver button has its tag; the receiver count
        // checked below stays 1.
        await(() -> edit.findViewById(R.id.btn_select_receiver).getTag());
        et.setText("고친 글");
        shadowOf(edit).clickMenuItem(R.id.action_send);
        await(() -> edit.isFinishing() ? true : null);
        r.set(null);
        new GetWritingListTask(activity, s, r::set).execute();
        // Editing keeps a single writing: the content changes, and the receiver stays attached.
        assertEquals(1, await(r).size());
        assertEquals("고친 글", r.get().get(0).getContent());
        assertEquals(1, r.get().get(0).getReceiver_cnt());

        GroupMainActivity board = Robolectric.buildActivity(GroupMainActivity.class,
                new Intent(activity, GroupMainActivity.class).putExtra("group", g)).setup().visible().get();
        ListView l = list(board);
        await(() -> rows(l) == 1 ? true : null);
        // The row's settings view opens a menu dialog; its first item starts the form in forward
        // mode.
        l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.view_etc_settings).performClick();
        shadowOf(getMainLooper()).idle();
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        Intent fwd = shadowOf(board).getNextStartedActivity();
        AddWritingActivity forward = Robolectric.buildActivity(AddWritingActivity.class, fwd).setup().get();
        // In forward mode the form shows btn_delivery_writing.
        assertEquals(View.VISIBLE, forward.findViewById(R.id.btn_delivery_writing).getVisibility());
    }

    @Test
    public void aGrantorApprovesInTheDetails() throws Exception {
        User grantor = signIn("ag", 2, false), writer = signIn("aw", 2, false);
        Group g = boardGroup(writer);
        Writing w = new Writing();
        w.setGroup_id(g.getId());
        w.setWriting_type(3);
        w.setContent("결재 바랍니다");
        w.setGrantor_ids(String.valueOf(grantor.getId()));
        AtomicReference<RequestResult> r = new AtomicReference<>();
        new AddWritingTask(activity, w, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Location>(), r::set).execute();
        // The save result carries the new writing's id, which the details screen needs in "item".
        w.setId(Long.parseLong(await(r).get_RESULT()));
        login(grantor);
        WritingDetailsActivity d = Robolectric.buildActivity(WritingDetailsActivity.class,
                new Intent(activity, WritingDetailsActivity.class).putExtra("item", w)).setup().visible().get();
        // The approval panel appears once the screen knows the current user is a grantor, and
        // hides after the approval.
        await(() -> d.findViewById(R.id.view_approval).getVisibility() == View.VISIBLE ? true : null);
        d.findViewById(R.id.btn_approve).performClick();
        await(() -> d.findViewById(R.id.view_approval).getVisibility() == View.GONE ? true : null);
        // The stored approval_st becomes Y because this was the only grantor.
        assertEquals("Y", server.db.get("writing", w.getId()).get("approval_st"));
    }
}
