/*
 * Robolectric tests of the administration screens, driving real activities against the server from
 * AppTest and checking its rows. Helpers insert users and groups directly, open activities through
 * an ActivityController, wait for list adapters to fill, and click items of the newest list
 * dialog. Each test performs clicks and menu selections, then awaits the resulting row changes or
 * pushes. The flows covered are join approval, group add/edit/delete and parent choices, members
 * by rank and by group, member edit and delete rights, authorities, and group heads.
 */
package com.evdezo.btalk;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.activity.AddAuthorityActivity;
import com.evdezo.btalk.activity.AddGroupActivity;
import com.evdezo.btalk.activity.AddMemberActivity;
import com.evdezo.btalk.activity.AuthorityManagementActivity;
import com.evdezo.btalk.activity.GroupManagementActivity;
import com.evdezo.btalk.activity.GroupMultipleManagementActivity;
import com.evdezo.btalk.activity.MemberManagementActivity;
import com.evdezo.btalk.activity.UserJoinManagementActivity;
import com.evdezo.btalk.asyncTask.UpdateUserStTask;
import com.evdezo.btalk.dialog.SettingGroupHeadDialog;
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.AuthorityUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.AnimatedExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminTest extends AppTest {

    /** Signs in; every stored member has a phone, as joining asks for one. */
    private void signIn(boolean admin) throws Exception {
        // Delegates to AppTest's signIn with the account name chosen by the admin flag.
        signIn(admin ? "boss" : "member", 2, admin);
        // putIfAbsent fills in a phone only on user rows that have none, including rows left by
        // earlier tests.
        for (Map<String, Object> u : server.db.rows("user")) u.putIfAbsent("phone", "01000000000");
    }

    /**
     * Inserts the row straight into the server db and returns the stored map. Tests keep that map
     * and later read server-side changes from it, such as user_st or del_fl.
     */
    private Map<String, Object> user(String nickname, long rankId, String st) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", 1L);
        row.put("userId", nickname);
        row.put("nickname", nickname);
        row.put("user_nm", nickname);
        row.put("phone", "010");
        row.put("user_gb", 2L);
        row.put("user_st", st);
        row.put("admin_fl", "N");
        // A rankId of 0 or less leaves rank_id out, giving a member with no rank.
        if (rankId > 0) row.put("rank_id", rankId);
        return server.db.insert("user", row);
    }

    private Map<String, Object> group(String name, long parentId, Object... userIds) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", 1L);
        row.put("group_nm", name);
        row.put("parent_id", parentId);
        row.put("use_fl", "Y");
        StringBuilder ids = new StringBuilder();
        // Joins the ids with commas and no spaces: ids 3 and 7 give "3,7", and no ids give an
        // empty string.
        for (Object id : userIds) ids.append(ids.length() > 0 ? "," : "").append(id);
        row.put("user_ids", ids.toString());
        return server.db.insert("group", row);
    }

    /**
     * Only the id and name are copied, which is all the intents built from it carry.
     */
    private static Group model(Map<String, Object> row) {
        Group g = new Group();
        g.setId(Db.num(row.get("id")));
        g.setGroup_nm((String) row.get("group_nm"));
        return g;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the caller's intent in place before the activity is built.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // it returns on screen.
        return c.setup().get();
    }

    /** The list's adapter once it shows at least {@code min} rows. */
    private static ListAdapter rows(ListView list, int min) throws InterruptedException {
        return await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= min ? list.getAdapter() : null);
    }

    /** Clicks item {@code which} of the newest list dialog. */
    private static void choose(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both set to which, and no row view is passed.
        d.getListView().performItemClick(null, which, which);
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
    }

    @Test
    public void administratorApprovesAnApplicantWhoIsTold() throws Exception {
        signIn(true);
        // The nickname starts with four syllables followed by a unique suffix.
        Map<String, Object> applicant = user("가입신청" + unique(""), 0, "S");
        // The row is removed right after insert, so the first list load cannot show it while its
        // id is still available for the device row.
        server.db.rows("user").remove(applicant);
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("device_id", unique("dev"));
        device.put("reg_id", unique("reg"));
        device.put("user_id", applicant.get("id"));
        server.db.insert("device", device);

        UserJoinManagementActivity screen = open(UserJoinManagementActivity.class, new Intent());
        ListView list = screen.findViewById(android.R.id.list);
        // first is the adapter of the initial load; the await further down waits for a different
        // adapter instance, which means a reload happened.
        ListAdapter first = rows(list, 1);
        // The search text is the initial consonants of the four leading syllables plus the unique
        // suffix. With the applicant out of the table nothing matches, and the count of 1 after
        // the reload relies on the list matching those consonants.
        search(screen, "ㄱㅇㅅㅊ" + ((String) applicant.get("nickname")).substring(4));
        assertEquals(0, list.getAdapter().getCount());
        server.db.insert("user", applicant);
        // Re-inserting the row and sending USER_JOIN_RECEIVE is expected to make the open screen
        // reload its list.
        screen.sendBroadcast(new Intent(StaticValues.USER_JOIN_RECEIVE));
        ListAdapter adapter = await(() -> list.getAdapter() != first ? list.getAdapter() : null);
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals(screen.getString(R.string.join_stand_by), ((TextView) row.findViewById(R.id.tv_user_st)).getText().toString());

        // The ⋮ view opens a list dialog. Item 0 is the choice the awaited user_st "R" confirms as
        // approval.
        row.findViewById(R.id.view_more).performClick();
        choose(0);
        await(() -> "R".equals(applicant.get("user_st")) ? true : null);
        // Waits for any toast to exist, then checks that it is the success message.
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.update_user_st_success_msg), ShadowToast.getTextOfLatestToast());
        // The adapter's own User object must already carry the new status without another reload.
        assertEquals("R", ((User) adapter.getItem(0)).getUser_st());
        boolean told = false;
        // The applicant must receive a push with push_type "6" carrying user_st "R" on the device
        // row inserted above.
        for (Server.Push p : server.pushes)
            told |= p.to.equals(device.get("reg_id")) && "6".equals(p.data.get("push_type")) && "R".equals(p.data.get("user_st"));
        assertTrue(told);

        adapter.getView(0, null, list).performClick();
        // Idling the main looper lets the DialogFragment transaction run, so findFragmentByTag
        // finds item_details.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog details = ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("item_details")).getDialog();
        assertEquals(applicant.get("nickname"), ((TextView) details.findViewById(R.id.tv_user_nm)).getText().toString());

        // For an administrator the group-management menu item is visible, and selecting it starts
        // GroupManagementActivity.
        assertTrue(((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_group_management).isVisible());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_group_management));
        assertEquals(GroupManagementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyAnAdministratorSetsJoinStatus() throws Exception {
        // A member who is not an administrator must see the applicant's row without the ⋮ control,
        // and the group-management menu item hidden.
        signIn(false);
        Map<String, Object> applicant = user(unique("waiting"), 0, "S");

        UserJoinManagementActivity screen = open(UserJoinManagementActivity.class, new Intent());
        ListView list = screen.findViewById(android.R.id.list);
        // The first load is awaited before typing, so the search filters rows that are already
        // present.
        rows(list, 1);
        search(screen, (String) applicant.get("nickname"));
        assertEquals(View.GONE, rows(list, 1).getView(0, null, list).findViewById(R.id.view_more).getVisibility());
        assertFalse(((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_group_management).isVisible());

        AtomicReference<RequestResult> r = new AtomicReference<>();
        // Runs the status task directly, going around the hidden controls. The server must refuse
        // it: the status is not "0" and user_st stays "S".
        new UpdateUserStTask(activity, String.valueOf(applicant.get("id")), "R", (result, ids, st) -> r.set(result)).execute();
        assertNotEquals("0", await(r).get_STATUS());
        assertEquals("S", applicant.get("user_st"));
    }

    @Test
    public void groupsAreAddedEditedAndDeleted() throws Exception {
        signIn(true);
        GroupManagementActivity screen = open(GroupManagementActivity.class, new Intent());
        // action_add must start the next screen for result with GO_ADD_GROUP. The recorded intent
        // is then used to open the form itself.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(StaticValues.GO_ADD_GROUP, add.requestCode);

        String name = unique("영업");
        Map<String, Object> member = user(name + "사원", 0, "R");
        AddGroupActivity form = open(AddGroupActivity.class, add.intent);
        ((EditText) form.findViewById(R.id.et_group_nm)).setText(name);
        ((EditText) form.findViewById(R.id.et_group_desc)).setText("설명");
        form.findViewById(R.id.tv_members).performClick();
        // The member picker gets its code as an int extra named requestCode, not as the start
        // request code.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(StaticValues.GO_SELECT_GROUP_MEMBER, pick.getIntExtra("requestCode", 0));
        User picked = new User();
        picked.setId(Db.num(member.get("id")));
        picked.setNickname(name + "사원");
        ArrayList<User> checkList = new ArrayList<>();
        checkList.add(picked);
        // receiveResult delivers the chosen member back as checkList, as if the picker had
        // returned RESULT_OK.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("checkList", checkList));
        form.findViewById(R.id.btn_save).performClick();
        // Waits for the group row by name. The form must then finish with RESULT_OK, and user_ids
        // must be exactly the one member's id as text.
        Map<String, Object> saved = await(() -> server.db.find("group", "group_nm", name).isEmpty() ? null : server.db.find("group", "group_nm", name).get(0));
        await(() -> form.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("설명", saved.get("group_desc"));
        assertEquals(String.valueOf(member.get("id")), saved.get("user_ids"));

        // refresh() reloads the list. A click on the found row opens the edit form, whose name
        // field starts with the saved name.
        screen.refresh();
        ListView list = screen.findViewById(android.R.id.list);
        search(screen, name);
        ListAdapter adapter = rows(list, 1);
        adapter.getView(0, null, list).performClick();
        AddGroupActivity edit = open(AddGroupActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        assertEquals(name, ((EditText) edit.findViewById(R.id.et_group_nm)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_group_nm)).setText(name + "팀");
        edit.findViewById(R.id.btn_save).performClick();
        // saved is the server's live row, so the rename appears in it once the update lands.
        await(() -> (name + "팀").equals(saved.get("group_nm")) ? true : null);

        screen.refresh();
        search(screen, name + "팀");
        rows(list, 1).getView(0, null, list).findViewById(R.id.view_more).performClick();
        // ⋮ item 1 leads to a confirmation. Its positive button must set del_fl to "Y" on the same
        // row.
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Y".equals(saved.get("del_fl")) ? true : null);
    }

    @Test
    public void severalGroupsAreDeletedAtOnce() throws Exception {
        signIn(true);
        String name = unique("삭제");
        // Three top-level groups share a unique prefix; only the first two rows get checked.
        Map<String, Object> a = group(name + "가", 0), b = group(name + "나", 0), keep = group(name + "다", 0);

        GroupManagementActivity groups = open(GroupManagementActivity.class, new Intent());
        groups.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(groups).getNextStartedActivityForResult();
        assertEquals(StaticValues.GO_DEL_GROUP, next.requestCode);
        GroupMultipleManagementActivity screen = open(GroupMultipleManagementActivity.class, next.intent);
        ListView list = screen.findViewById(android.R.id.list);
        // The first rows call waits for the initial load and the second for the searched list,
        // each for at least three rows.
        rows(list, 3);
        search(screen, name);
        ListAdapter adapter = rows(list, 3);
        // Clicking rows 0 and 1 checks them. The test relies on those rows being a and b, because
        // keep must stay undeleted.
        adapter.getView(0, null, list).performClick();
        adapter.getView(1, null, list).performClick();
        // The counter line must read check_count formatted with 2.
        assertEquals(screen.getString(R.string.check_count, 2), ((TextView) screen.findViewById(R.id.tv_member_count)).getText().toString());
        // action_delete on this screen deletes the checked groups and finishes with RESULT_OK.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        await(() -> screen.isFinishing() ? true : null);
        assertEquals("Y", a.get("del_fl"));
        assertEquals("Y", b.get("del_fl"));
        assertEquals("N", keep.get("del_fl"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The names of the choices that the parent dialog shows, once shown, among those starting with the prefix. */
    private static List<String> parents(AddGroupActivity form, String prefix) throws InterruptedException {
        // Remembering the newest dialog lets the await skip any dialog already open and wait for
        // the one the click opens.
        Object before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.tv_parent_group).performClick();
        AlertDialog d = await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            String s = d.getListView().getAdapter().getItem(i).toString();
            // Matching on the trimmed label lets indented entries through, while the result keeps
            // their leading spaces.
            if (s.trim().startsWith(prefix)) names.add(s);
        }
        return names;
    }

    @Test
    public void parentChoicesFollowTheTreeWithoutTheGroupsOwnBranch() throws Exception {
        signIn(true);
        String n = unique("트리");
        // Builds a three-level branch of root, child and grandchild, plus a second top-level
        // group, all named with the prefix n.
        Map<String, Object> root = group(n + "본부", 0);
        Map<String, Object> child = group(n + "부", Db.num(root.get("id")));
        group(n + "팀", Db.num(child.get("id")));
        group(n + "가본부", 0);

        // Opening with parentItem must preselect the root as the parent label.
        AddGroupActivity add = open(AddGroupActivity.class, new Intent().putExtra("parentItem", model(root)));
        assertEquals(n + "본부", ((TextView) add.findViewById(R.id.tv_parent_group)).getText().toString());
        List<String> all = parents(add, n);
        // Each level below a top-level group adds four leading spaces. The other top-level group
        // comes first, then root, "    " + child and "        " + grandchild.
        assertEquals(4, all.size());
        assertEquals(n + "가본부", all.get(0));
        assertEquals(n + "본부", all.get(1));
        assertEquals("    " + n + "부", all.get(2));
        assertEquals("        " + n + "팀", all.get(3));

        // Editing the child, whose parent is root, must leave out the child and its grandchild.
        // Only the two top-level groups remain, with root second.
        Group edited = model(child);
        edited.setParent_id(Db.num(root.get("id")));
        List<String> choices = parents(open(AddGroupActivity.class, new Intent().putExtra("item", edited)), n);
        assertEquals(2, choices.size());
        assertEquals(n + "본부", choices.get(1));
    }

    /** The expandable list's adapter once it shows a group headed {@code name}. */
    private static ExpandableListAdapter groupsOf(AnimatedExpandableListView list, String name) throws InterruptedException {
        return await(() -> {
            ExpandableListAdapter a = list.getExpandableListAdapter();
            // Compares each group header's tv_group_name text with the name; null keeps the await
            // polling.
            for (int i = 0; a != null && i < a.getGroupCount(); i++)
                if (name.equals(((TextView) a.getGroupView(i, true, null, list).findViewById(R.id.tv_group_name)).getText().toString())) return a;
            return null;
        });
    }

    private static String groupName(ExpandableListAdapter a, AnimatedExpandableListView list, int i) {
        return ((TextView) a.getGroupView(i, true, null, list).findViewById(R.id.tv_group_name)).getText().toString();
    }

    @Test
    public void membersAreAddedWithARankAndListedByRankLevel() throws Exception {
        signIn(true);
        String n = unique("사람");
        Map<String, Object> team = group(n + "팀", 0);
        // One member has rank_id 4 and one has no rank; the form adds a third member with a rank.
        user(n + "사원", 4, "R");
        user(n + "무직급", 0, "R");

        MemberManagementActivity screen = open(MemberManagementActivity.class, new Intent().putExtra("group", model(team)));
        // The member form is started with a plain startActivity, so getNextStartedActivity holds
        // its intent.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent next = shadowOf(screen).getNextStartedActivity();
        AddMemberActivity form = open(AddMemberActivity.class, next);
        ((EditText) form.findViewById(R.id.et_user_nm)).setText(n + "부장");
        ((EditText) form.findViewById(R.id.et_phone)).setText("01077778888");
        form.findViewById(R.id.tv_rank).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null ? true : null);
        // Rank dialog item 1 must label itself 부장 and be saved as rank_id 2.
        choose(1);
        assertEquals("부장", ((TextView) form.findViewById(R.id.tv_rank)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        // The new member is found by nickname, which the form fills from et_user_nm.
        Map<String, Object> added = await(() -> server.db.find("user", "nickname", n + "부장").isEmpty() ? null : server.db.find("user", "nickname", n + "부장").get(0));
        assertEquals(2L, added.get("rank_id"));
        // Wrapping both sides in commas matches only whole ids: in ",12,3," the id 1 gives ",1,",
        // which does not occur.
        await(() -> ("," + team.get("user_ids") + ",").contains("," + added.get("id") + ",") ? true : null);

        screen.refresh();
        search(screen, n);
        AnimatedExpandableListView list = screen.findViewById(R.id.list_expandable);
        // In the rank view the headers are expected as 부장, then 사원, then no_input for the member
        // without a rank.
        ExpandableListAdapter ranks = groupsOf(list, "부장");
        assertEquals(3, ranks.getGroupCount());
        assertEquals("부장", groupName(ranks, list, 0));
        assertEquals("사원", groupName(ranks, list, 1));
        assertEquals(screen.getString(R.string.no_input), groupName(ranks, list, 2));

        // Grouped by group, the team has one child: the added member. The two inserted users were
        // never put in its user_ids.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_group_by));
        ExpandableListAdapter byGroup = groupsOf(list, n + "팀");
        assertEquals(1, byGroup.getChildrenCount(0));
    }

    /** Opens the member's ⋮ menu on the member screen of the group and picks item {@code which} (0 modify, 1 delete). */
    private MemberManagementActivity fromMemberScreen(Group team, String nickname, int which) throws InterruptedException {
        MemberManagementActivity screen = open(MemberManagementActivity.class, new Intent().putExtra("group", team));
        search(screen, nickname);
        AnimatedExpandableListView list = screen.findViewById(R.id.list_expandable);
        // The member is expected under the no_input header, so both callers use users with no
        // rank. Child 0 of group 0 is taken as that member.
        ExpandableListAdapter a = groupsOf(list, screen.getString(R.string.no_input));
        a.getChildView(0, 0, true, null, list).findViewById(R.id.view_more).performClick();
        choose(which);
        return screen;
    }

    @Test
    public void anEditedMemberReachesTheServer() throws Exception {
        signIn(true);
        String n = unique("수정");
        Map<String, Object> clerk = user(n, 0, "R");
        // The clerk is listed in the team's user_ids when the group row is created.
        Map<String, Object> team = group(n + "팀", 0, clerk.get("id"));

        MemberManagementActivity screen = fromMemberScreen(model(team), n, 0);
        // Menu item 0 starts AddMemberActivity, whose name field must show the clerk's user_nm.
        AddMemberActivity form = open(AddMemberActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(n, ((EditText) form.findViewById(R.id.et_user_nm)).getText().toString());
        ((EditText) form.findViewById(R.id.et_user_nm)).setText(n + "님");
        ((EditText) form.findViewById(R.id.et_phone)).setText("01055556666");
        form.findViewById(R.id.tv_rank).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null ? true : null);
        choose(1);
        form.findViewById(R.id.btn_save).performClick();
        await(() -> form.isFinishing() ? true : null);
        // clerk is the server's live row, so the saved name, phone and rank are read straight from
        // it.
        assertEquals(n + "님", clerk.get("user_nm"));
        assertEquals("01055556666", clerk.get("phone"));
        assertEquals(2L, clerk.get("rank_id"));
    }

    @Test
    public void onlyAHolderOfTheDeleteStatusDeletesMembers() throws Exception {
        String n = unique("탈퇴");
        Map<String, Object> team = group(n + "팀", 0);
        Map<String, Object> leaving = user(n, 0, "R");

        // A member who is not an administrator, with an empty authority list, must be refused with
        // no_delete_authority_msg instead of getting a confirmation.
        signIn(false);
        AuthorityUtil.setAuthorityList(new ArrayList<Authority>());
        fromMemberScreen(model(team), n, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_delete_authority_msg), ShadowToast.getTextOfLatestToast());

        // An authority on the team's group with role ROLE_USER_MANAGEMENT and status "RD" then
        // lets the same path reach the confirmation and delete.
        Authority may = new Authority();
        may.setGroup_id(Db.num(team.get("id")));
        may.setRole_nm(AuthorityUtil.AdminAuthority.ROLE_USER_MANAGEMENT.name());
        may.setAuthority_st("RD");
        ArrayList<Authority> mine = new ArrayList<>();
        mine.add(may);
        AuthorityUtil.setAuthorityList(mine);
        fromMemberScreen(model(team), n, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Y".equals(leaving.get("del_fl")) ? true : null);
        // Clears the static authority list so the tests that follow do not see it.
        AuthorityUtil.setAuthorityList(null);
    }

    @Test
    public void authoritiesOfAUserInAGroupAreSaved() throws Exception {
        signIn(true);
        String n = unique("권한");
        Map<String, Object> team = group(n + "팀", 0);
        // rank_id 3 is what the rank view is expected to show as 과장 at the end.
        Map<String, Object> clerk = user(n, 3, "R");

        AuthorityManagementActivity screen = open(AuthorityManagementActivity.class, new Intent().putExtra("group", model(team)));
        ListView list = screen.findViewById(android.R.id.list);
        rows(list, 1);
        search(screen, n);
        rows(list, 1).getView(0, null, list).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A row click must start the next screen with the clicked User as the serializable extra
        // item.
        assertEquals(Db.num(clerk.get("id")), ((User) next.getSerializableExtra("item")).getId());

        AddAuthorityActivity form = open(AddAuthorityActivity.class, next);
        ListView roles = form.findViewById(android.R.id.list);
        // Waits for at least six role rows, then ticks only the D checkbox on the
        // ROLE_USER_MANAGEMENT row.
        ListAdapter a = rows(roles, 6);
        for (int i = 0; i < a.getCount(); i++)
            if ("ROLE_USER_MANAGEMENT".equals(((Authority) a.getItem(i)).getRole_nm()))
                a.getView(i, null, roles).findViewById(R.id.cb_d).performClick();
        form.findViewById(R.id.btn_save).performClick();
        // Looks for a map row with this user, this group and authority_id 3. The loop returns the
        // first match, and null keeps the await polling.
        Map<String, Object> map = await(() -> {
            for (Map<String, Object> m : server.db.find("authoritymap", "user_id", clerk.get("id"), "group_id", team.get("id"), "authority_id", 3L))
                return m;
            return null;
        });
        // Only D was ticked, so the stored status must be exactly "D".
        assertEquals("D", map.get("authority_st"));

        // The rank view with an empty search must show a 과장 header for the clerk's rank_id 3.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rank_by));
        search(screen, "");
        AnimatedExpandableListView byRank = screen.findViewById(R.id.list_expandable);
        assertTrue(groupsOf(byRank, "과장").getGroupCount() > 0);
    }

    @Test
    public void aGroupHeadGetsTheAdministrationRolesOfTheCheckedGroup() throws Exception {
        signIn(true);
        String n = unique("장");
        Map<String, Object> team = group(n + "팀", 0);
        Map<String, Object> head = user(n, 0, "R");
        User u = new User();
        u.setId(Db.num(head.get("id")));
        u.setNickname(n);

        GroupManagementActivity screen = open(GroupManagementActivity.class, new Intent());
        SettingGroupHeadDialog heads = new SettingGroupHeadDialog(screen, u);
        heads.show(screen.getSupportFragmentManager(), "setting_group_head");
        // Idling the main looper runs the fragment transaction, so getDialog returns the shown
        // AlertDialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) heads.getDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        ListAdapter a = rows(list, 1);
        // Waits until the most recently shown dialog is no longer showing before touching the
        // rows.
        await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
        // Clicking the item view on the team's row checks that group.
        for (int i = 0; i < a.getCount(); i++)
            if ((n + "팀").equals(((Group) a.getItem(i)).getGroup_nm())) a.getView(i, null, list).findViewById(R.id.item).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for exactly six authority map rows for the head in the team; any other count keeps
        // the await polling.
        List<Map<String, Object>> maps = await(() -> {
            List<Map<String, Object>> l = server.db.find("authoritymap", "user_id", head.get("id"), "group_id", team.get("id"));
            return l.size() == 6 ? l : null;
        });
        // authority_id 6 must be stored with an empty status and every other row with "CRUD".
        for (Map<String, Object> m : maps)
            assertEquals(Db.num(m.get("authority_id")) == 6 ? "" : "CRUD", m.get("authority_st"));
    }
}
