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
import com.evdezo.btalk.activity.FileStorageActivity;
import com.evdezo.btalk.activity.PhotoAlbumActivity;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.asyncTask.AddReserveWritingTask;
import com.evdezo.btalk.asyncTask.AddWritingTask;
import com.evdezo.btalk.asyncTask.DelFileLogicByRealPath;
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
        m.put("authority_st", "CRUD");
        server.db.insert("authoritymap", m);
    }

    private void login(User u) throws Exception {
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, u, (list, x) -> r.set(list)).execute();
        MainApplication.mUser = await(r).get(0);
    }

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

    private RequestResult save(Writing w, ArrayList<String> files) throws Exception {
        AtomicReference<RequestResult> r = new AtomicReference<>();
        new AddWritingTask(activity, w, new ArrayList<String>(), files, new ArrayList<Location>(), r::set).execute();
        return await(r);
    }

    private ArrayList<Writing> search(SearchWriting s) throws Exception {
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
        assertEquals("0", save(writing(g, 1, "회의 안내", String.valueOf(receiver.getId())), new ArrayList<String>()).get_STATUS());

        login(outsider);
        assertTrue(search(inGroup(g)).isEmpty());

        login(receiver);
        SearchWriting unread = inGroup(g);
        unread.setWritingUnconfirmedType(StaticValues.WritingUnconfirmedType.receiver);
        Writing w = search(unread).get(0);
        assertEquals("N", w.getRead_fl());
        assertEquals(1, w.getReceiver_cnt());
        AtomicReference<RequestResult> read = new AtomicReference<>();
        new UpdateWritingReadTask(activity, w.getId(), read::set).execute();
        assertEquals("0", await(read).get_STATUS());
        assertTrue(search(unread).isEmpty());

        AtomicReference<ArrayList<User>> receivers = new AtomicReference<>();
        new GetWritingUserListTask(activity, 1, w.getId(), receivers::set).execute();
        assertEquals("Y", await(receivers).get(0).getReceive_fl());
    }

    @Test
    public void pagesGoOlderFromTheLastIdAndNewerFromTheFirstId() throws Exception {
        User writer = signIn("page", 2, false);
        long g = group();
        member(writer, g);
        for (String c : new String[]{"1", "2", "3"}) save(writing(g, 1, c, ""), new ArrayList<String>());

        SearchWriting s = inGroup(g);
        s.setLimit(2);
        ArrayList<Writing> first = search(s);
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(first.get(0).getContent(), first.get(1).getContent()));
        s.setLast_id(first.get(1).getId());
        assertEquals("1", search(s).get(0).getContent());

        save(writing(g, 1, "4", ""), new ArrayList<String>());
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
        save(writing(g, 3, "결재 요청", g1.getId() + "," + g2.getId()), new ArrayList<String>());
        long id = search(inGroup(g)).get(0).getId();

        AtomicReference<RequestResult> r = new AtomicReference<>();
        new UpdateWritingApprovalTask(activity, id, "Y", (x, st) -> r.set(x)).execute();
        assertEquals("1", await(r).get_STATUS());

        login(g1);
        r.set(null);
        new UpdateWritingApprovalTask(activity, id, "Y", (x, st) -> r.set(x)).execute();
        await(r);
        assertEquals("W", search(inGroup(g)).get(0).getApproval_st());
        login(g2);
        assertEquals("W", search(inGroup(g)).get(0).getUser_approval_st());
        r.set(null);
        new UpdateWritingApprovalTask(activity, id, "N", (x, st) -> r.set(x)).execute();
        await(r);
        assertEquals("N", search(inGroup(g)).get(0).getApproval_st());
    }

    @Test
    public void aReservedWritingReachesItsReceiversOnlyAtItsTime() throws Exception {
        User receiver = signIn("rsv", 2, false), writer = signIn("rsw", 2, false);
        long g = group();
        member(writer, g);
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600_000));
        android.app.Activity form = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new AddReserveWritingTask(form, writing(g, 1, "예약", String.valueOf(receiver.getId())),
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Location>(), later).execute();
        await(() -> form.isFinishing() ? true : null);
        Writing w = search(inGroup(g)).get(0);
        assertEquals(1, w.getReceiver_cnt());

        login(receiver);
        SearchWriting mine = new SearchWriting();
        mine.setReceiver_id(receiver.getId());
        assertTrue(search(mine).isEmpty());
        server.db.get("writing", w.getId()).put("reserve_time", System.currentTimeMillis() - 1000);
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
        comment.setParent_id(id);
        save(comment, new ArrayList<String>());

        ArrayList<Writing> board = search(inGroup(g));
        assertEquals(1, board.size());
        assertEquals(1, board.get(0).getComment_cnt());
        SearchWriting comments = new SearchWriting();
        comments.setParent_id(id);
        assertEquals("댓글", search(comments).get(0).getContent());
    }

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
        assertEquals(1, search(inGroup(g)).get(0).getFile_cnt());

        FileStorageActivity storage = Robolectric.buildActivity(FileStorageActivity.class,
                new Intent(activity, FileStorageActivity.class).putExtra("group", groupExtra(g))).setup().get();
        ListView list = (ListView) storage.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(doc.getName(), ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
        row.performClick();
        java.io.File got = new java.io.File(android.os.Environment.getExternalStorageDirectory() + StaticValues.DOWNLOAD_PATH, doc.getName());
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
        File where = new File();
        where.setDel_fl("N");
        where.setTb_nm("group");
        where.setTb_id(g);
        AtomicReference<ArrayList<File>> files = new AtomicReference<>();
        new GetFileTask(activity, where, files::set).execute();
        AtomicReference<RequestResult> del = new AtomicReference<>();
        new DelFileLogicByRealPath(activity, await(files).get(0).getReal_path(), (x, position) -> del.set(x), 0).execute();
        assertEquals("0", await(del).get_STATUS());
        files.set(null);
        new GetFileTask(activity, where, files::set).execute();
        assertTrue(await(files).isEmpty());
    }

    @Test
    public void photosAddedToTheAlbumShowInItsGridAndOpenInTheViewer() throws Exception {
        User writer = signIn("alb", 2, false);
        long g = group();
        member(writer, g);
        java.io.File png = java.io.File.createTempFile("photo", ".png");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));

        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent(activity, PhotoAlbumActivity.class).putExtra("group", groupExtra(g))).setup().get();
        shadowOf(album).clickMenuItem(R.id.action_add);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent picker = shadowOf(album).getNextStartedActivity();
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Define.INTENT_PATH, new ArrayList<>(Arrays.asList(png.getPath()))));

        GridView grid = (GridView) album.findViewById(android.R.id.list);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 ? true : null);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoDetailsActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayExtra("imagePaths")[0].endsWith(".png"));
    }

    @Test
    public void aNoticeIsWrittenAndThenModifiedInPlace() throws Exception {
        User writer = signIn("ntc", 2, false);
        long g = group();
        member(writer, g);
        Writing item = new Writing();
        item.setGroup_id(g);
        ActivityController<AddNoticeActivity> c = Robolectric.buildActivity(AddNoticeActivity.class,
                new Intent(activity, AddNoticeActivity.class).putExtra("item", item)).setup();
        ((EditText) c.get().findViewById(R.id.et_content)).setText("휴무 안내");
        shadowOf(c.get()).clickMenuItem(R.id.action_send);
        await(() -> c.get().isFinishing() ? true : null);

        SearchWriting notices = inGroup(g);
        notices.setWriting_type(2);
        Writing notice = search(notices).get(0);
        assertTrue(search(inGroup(g)).isEmpty());

        ActivityController<AddNoticeActivity> m = Robolectric.buildActivity(AddNoticeActivity.class,
                new Intent(activity, AddNoticeActivity.class).putExtra("item", notice)).setup();
        ((EditText) m.get().findViewById(R.id.et_content)).setText("휴무 변경");
        shadowOf(m.get()).clickMenuItem(R.id.action_send);
        await(() -> m.get().isFinishing() ? true : null);
        ArrayList<Writing> after = search(notices);
        assertEquals(1, after.size());
        assertEquals("휴무 변경", after.get(0).getContent());
    }
}
