/*
 * Exercises MainActivity and the screens reached from it: the more tab's links and profile result,
 * logout, drawer locking by role, the main menu's group and store lists, push items and the
 * restart and exit broadcasts. Each test signs in a fresh user through member and adds rows to the
 * in-process server's database. It then builds a new MainActivity with main(), which pumps the
 * main looper long enough for server replies to be shown. Started screens are checked through the
 * shadow's record of started intents. Some of those screens are built from the recorded intent,
 * and their own buttons are tested too.
 */
package com.evdezo.btalk;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.activity.AppNoticeActivity;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.GroupMainActivity;
import com.evdezo.btalk.activity.LoginActivity;
import com.evdezo.btalk.activity.MyPageActivity;
import com.evdezo.btalk.activity.ProfileSettingActivity;
import com.evdezo.btalk.activity.ProgramInfoActivity;
import com.evdezo.btalk.activity.StoreDetailsActivity;
import com.evdezo.btalk.activity.StorePagerActivity;
import com.evdezo.btalk.activity.WebViewActivity;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.StorePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its tabs, drawer, push items and receivers, and the more tab's screens. */
public class MainScreenTest extends AppTest {

    /** A signed-in member with the phone every joined user has. */
    private User member(String prefix, boolean admin) throws Exception {
        // The prefix, the number 2 and the admin flag go to signIn as they are, so each caller
        // picks only the prefix and whether the user is an admin.
        User u = signIn(prefix, 2, admin);
        // The phone is set on the returned User object, using a unique value so that members from
        // different tests do not share a number.
        u.setPhone(unique("010"));
        return u;
    }

    private MainActivity main(Object pushItem) throws Exception {
        Intent intent = new Intent();
        // The cast throws ClassCastException for a push item that is not Serializable; a null push
        // item leaves the intent without extras.
        if (pushItem != null) intent.putExtra("pushItem", (java.io.Serializable) pushItem);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Ten rounds of a 50 ms real sleep followed by an idle give work on other threads about
        // half a second to post results, and each result is run on the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return a;
    }

    private String clickNext(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive starts; it throws NullPointerException if the click started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMoreTabShowsTheUserAndOpensItsScreens() throws Exception {
        User me = member("main", false);
        MainActivity a = main(null);
        // The TabLayout is expected to hold four tabs.
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        assertEquals(me.getNickname(), ((TextView) a.findViewById(R.id.tv_user_nm)).getText().toString());

        assertEquals(AppNoticeActivity.class.getName(), clickNext(a, R.id.view_notice));
        assertEquals(ProgramInfoActivity.class.getName(), clickNext(a, R.id.view_program_info));
        a.findViewById(R.id.view_company_info).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(a.getString(R.string.company_info), web.getStringExtra("title"));

        // the profile screen answers to the main screen (request 2), which hands it to the more tab
        a.findViewById(R.id.view_my_page).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), profile.getComponent().getClassName());
        // The nickname is changed on the global user before the result is delivered, so the label
        // can only show it if the screen rereads the user when the result arrives.
        MainApplication.mUser.setNickname("바뀐별명");
        // receiveResult answers with the request code the profile intent was started with, which
        // is how the result reaches the main screen's handler.
        shadowOf(a).receiveResult(profile, android.app.Activity.RESULT_OK, null);
        assertEquals("바뀐별명", ((TextView) a.findViewById(R.id.tv_user_nm)).getText().toString());

        a.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted, before the test checks the screen and the
        // cleared user.
        shadowOf(getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout must clear both the in-memory user and the one saved in preferences, or the logo
        // would sign the user in again.
        assertNull(MainApplication.mUser);
        assertNull(MainApplication.mPreferOptions.getUser());
    }

    /** The drawer opens for an administrator and for a holder of an administration role, and for no one else. */
    @Test
    public void adminDrawerVisibility() throws Exception {
        member("plain", false);
        // A user with no admin flag and no role row gets a drawer that is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) main(null).findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        member("admin", true);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main(null).findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        User manager = member("manager", false);
        // This role row ties the manager to group 1 with authority 3 and status "C", and that is
        // enough for the drawer to unlock without the admin flag.
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("user_id", manager.getId());
        role.put("group_id", 1L);
        role.put("authority_id", 3L);
        role.put("authority_st", "C");
        server.db.insert("authoritymap", role);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main(null).findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }

    /**
     * Inserts a group for company 1 with a unique name and returns its generated id, which must be
     * a Long or the cast fails; userIds is the comma-separated member list.
     */
    private long group(String name, String userIds) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("company_id", 1L);
        g.put("group_nm", unique(name));
        g.put("user_ids", userIds);
        return (Long) server.db.insert("group", g).get("id");
    }

    /** The main menu's list of groups, once it shows. */
    private ListView myGroups(MainActivity a) throws Exception {
        // The dialog on screen before the click is kept, so the wait below ignores a dialog that
        // was already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(a).clickMenuItem(R.id.action_my_groups);
        // The supplier yields null until a different dialog that is an AlertDialog appears, and
        // then returns its list.
        return await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() : null);
    }

    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        // Every adapter item is cast to Group, so a row of any other type would throw
        // ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Group) list.getAdapter().getItem(i)).getId());
        return ids;
    }

    /** A member finds the boards of their groups in the main menu (an administrator every group's); a row opens the board, whose drawer header opens my page. */
    @Test
    public void theMainMenuListsMyGroupsAndARowOpensItsBoard() throws Exception {
        User me = member("board", false);
        // first lists user 1 and me, second only me, and other only user 1, so a non-admin member
        // should see exactly first then second, in that order.
        long first = group("가", "1," + me.getId()), second = group("나", String.valueOf(me.getId())), other = group("다", "1");
        MainActivity a = main(null);
        ListView list = myGroups(a);
        assertEquals(Arrays.asList(first, second), ids(list));
        // Clicking the row view built for position 1 opens the board of the second group.
        list.getAdapter().getView(1, null, list).performClick();
        Intent board = shadowOf(a).getNextStartedActivity();
        assertEquals(second, ((Group) board.getSerializableExtra("group")).getId());
        // The board is built from the very intent the main screen started, so the group extra it
        // reads is the one checked above.
        GroupMainActivity b = Robolectric.buildActivity(GroupMainActivity.class, board).setup().get();
        ((NavigationView) b.findViewById(R.id.navigation)).getHeaderView(0).findViewById(R.id.view_header).performClick();
        assertEquals(MyPageActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // An administrator's list must also include the group they are not a member of.
        member("boards", true);
        assertTrue(ids(myGroups(main(null))).contains(other));
    }

    /** Every user opens from the main menu the stores of its chatting location; a row opens the store. */
    @Test
    public void theMainMenuOpensTheStoresOfMyChattingLocation() throws Exception {
        // The id changes from run to run, so stores left from earlier runs do not share it.
        long place = 700000 + System.nanoTime() % 100000;
        // Sets the chatting location on the returned user object, the same way member sets the
        // phone.
        member("shopper", false).setChattinglocation_id(place);
        Map<String, Object> store = new LinkedHashMap<>();
        store.put("user_id", 1L);
        store.put("store_gb", 1L);
        store.put("store_nm", "동네 가게");
        // The store row holds the location id as its string form.
        store.put("chattinglocation_id", String.valueOf(place));
        server.db.insert("store", store);
        MainActivity a = main(null);
        shadowOf(a).clickMenuItem(R.id.action_store);
        StorePagerActivity stores = Robolectric.buildActivity(StorePagerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The list of the store pager's first page, taken from the fragment the adapter holds for
        // position 0.
        ListView lv = ((StorePagerAdapter) ((ViewPager) stores.findViewById(R.id.pager)).getAdapter()).getCurrentFragment(0).getView().findViewById(android.R.id.list);
        // Waits until exactly one row shows, the single store inserted at this location.
        await(() -> lv.getAdapter().getCount() == 1 ? true : null);
        lv.getAdapter().getView(0, null, lv).performClick();
        // The store details screen is started for a result, so it is read from the for-result
        // record rather than the plain start list.
        assertEquals(StoreDetailsActivity.class.getName(), shadowOf(stores).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aPushItemOpensItsRoomOrTab() throws Exception {
        member("push", false);
        ChattingMsg msg = new ChattingMsg();
        // With room id 77, the test expects the pager on tab 2 and a ChattingActivity holding a
        // ChattingRoom with id 77.
        msg.setChatting_room_id(77);
        MainActivity a = main(msg);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(77, ((ChattingRoom) room.getSerializableExtra("item")).getId());
        // Once handled, the push item is cleared, so the room is not opened a second time.
        assertNull(a.getPushItem());

        User friend = new User();
        // A User carrying push type "7" as the push item is expected to turn the pager to tab 1.
        friend.setPush_type("7");
        assertEquals(1, ((ViewPager) main(friend).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theReceiversEndOrRestartTheScreen() throws Exception {
        member("recv", false);
        MainActivity a = main(null);
        // The restart broadcast is expected to start LogoActivity and finish the main screen; idle
        // runs the receiver on the main looper.
        a.sendBroadcast(new Intent(StaticValues.RESTART_APP));
        shadowOf(getMainLooper()).idle();
        assertEquals(LogoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A new screen is built because a is already finishing; the exit broadcast only finishes
        // it and starts nothing.
        MainActivity b = main(null);
        b.sendBroadcast(new Intent(StaticValues.EXIT_APP));
        shadowOf(getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }
}
