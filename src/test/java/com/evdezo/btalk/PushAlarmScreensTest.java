/*
 * Tests the push alarm screens (list, compose, edit and details), the place service and pushed
 * messages against the in-process server, reading its tables and its record of sent pushes. row,
 * alarm and item build database rows and turn them into PushAlarm models through a Gson round
 * trip. The screens and services talk to the server away from the main thread, so tests wait on a
 * supplier that yields null until a row or view reaches the expected state. After each test the
 * category preference is reset, so a filter set by one test does not carry into another.
 */
package com.evdezo.btalk;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdezo.btalk.activity.AddPushAlarmActivity;
import com.evdezo.btalk.activity.PushAlarmActivity;
import com.evdezo.btalk.activity.PushAlarmDetailsActivity;
import com.evdezo.btalk.gcm.MyGcmListenerService;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.service.GpsDetectService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Db;
import server.Server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm screens, the place service and pushed alarms, through the server replacement. */
public class PushAlarmScreensTest extends AppTest {

    /**
     * kv alternates column name and value, so an odd count throws ArrayIndexOutOfBoundsException.
     * Tests later poll the returned map for changes the server makes, so it is used as the live
     * stored row.
     */
    private Map<String, Object> row(String table, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return server.db.insert(table, m);
    }

    private Map<String, Object> alarm(long author, String title, Object... more) {
        // Defaults are message type 1, no popup, not a test send and category 1.
        Map<String, Object> a = row("pushalarm", "user_id", author, "title", title, "msg", "내용", "msg_type", 1L,
                "popup_fl", "N", "test_fl", "N", "category_type", 1L);
        // Extra pairs are put into the returned row after the insert and replace the defaults. For
        // example, "category_type", 4L, "radius", 2.05 gives category 4 with radius 2.05.
        for (int i = 0; i < more.length; i += 2) a.put((String) more[i], more[i + 1]);
        return a;
    }

    private PushAlarm item(Map<String, Object> a) {
        // Serialising the row and reading it back as a PushAlarm maps each column to the model
        // field of the same name; keys with no matching field are dropped.
        return new Gson().fromJson(new Gson().toJson(a), PushAlarm.class);
    }

    @After
    public void allCategories() {
        // Resets the category preference to null after each test.
        MainApplication.mPreferOptions.setCategoryType(null);
    }

    @Test
    public void theListShowsTheUsersAlarmsThirtyAtATimeAndDeletesFromARow() throws Exception {
        User author = signIn("pl", 2, false);
        String prefix = unique("page");
        // Titles -0 to -30 make 31 alarms for the author, and one more by user 1 must never appear
        // in the author's list.
        for (int i = 0; i < 31; i++) alarm(author.getId(), prefix + "-" + i);
        alarm(1L, prefix + "-other");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAlarmActivity.class).putExtra("user", author);
        PushAlarmActivity a = Robolectric.buildActivity(PushAlarmActivity.class, intent).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        await(list::getAdapter);
        // Only 30 rows show on the first page, with the newest, -30, at the top.
        assertEquals(30, list.getCount());
        assertEquals(prefix + "-30", ((PushAlarm) list.getItemAtPosition(0)).getTitle());

        list.setSelection(29);
        shadowOf(getMainLooper()).idle();
        // Selecting the last row and reporting an idle scroll asks for the next page, which adds
        // the one remaining alarm, -0, at index 30.
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 31 ? true : null);
        assertEquals(prefix + "-0", ((PushAlarm) list.getItemAtPosition(30)).getTitle());

        // The row's more button opens a menu; item 1 is chosen and then confirmed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.view_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<String, Object> newest = server.db.find("pushalarm", "title", prefix + "-30").get(0);
        // The deleted alarm is marked with del_fl "Y" rather than removed, and the list reloads to
        // 30 rows with -29 on top.
        await(() -> "Y".equals(newest.get("del_fl")) ? true : null);
        await(() -> list.getAdapter() != null && list.getCount() == 30 ? true : null);
        assertEquals(prefix + "-29", ((PushAlarm) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aWrittenAlarmGoesToThePickedReceiversWithItsCategoryAndPopupFlag() throws Exception {
        User receiver = signIn("pr", 2, false);
        String reg = unique("reg");
        // The device row ties a registration id to the receiver, and pushedTo matches sent pushes
        // by that id.
        row("device", "user_id", receiver.getId(), "reg_id", reg);
        // The sender signs in after the receiver, so the sender is the current user while the
        // alarm is written.
        signIn("pa", 2, true);
        AddPushAlarmActivity a = Robolectric.buildActivity(AddPushAlarmActivity.class).setup().get();
        String title = unique("공지 ");
        ((EditText) a.findViewById(R.id.et_title)).setText(title);
        ((EditText) a.findViewById(R.id.et_msg)).setText("내일 휴무입니다");
        ((RadioButton) a.findViewById(R.id.rb_category_type_3)).setChecked(true);
        // Toggling the popup box is expected to store popup_fl as "Y".
        a.findViewById(R.id.cb_popup_fl).performClick();
        a.findViewById(R.id.btn_select_receiver).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        ArrayList<User> picked = new ArrayList<>();
        picked.add(receiver);
        // The receiver picker's answer is the list under "checkList", here holding only the
        // receiver.
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("checkList", picked));
        shadowOf(a).clickMenuItem(R.id.action_send);
        await(() -> a.isFinishing() ? true : null);

        Map<String, Object> stored = server.db.find("pushalarm", "title", title).get(0);
        assertEquals(3L, stored.get("category_type"));
        assertEquals("Y", stored.get("popup_fl"));
        // Exactly one member row must link the stored alarm to the receiver.
        assertEquals(1, server.db.find("pushalarm_member", "pushalarm_id", stored.get("id"), "user_id", receiver.getId()).size());
        assertTrue(pushedTo(reg, title));
    }

    private boolean pushedTo(String reg, String title) {
        // Scans every recorded push for one sent to the given registration id whose data title
        // matches.
        for (Server.Push p : server.pushes) if (reg.equals(p.to) && title.equals(p.data.get("title"))) return true;
        return false;
    }

    @Test
    public void onlyATestSendGoesWithoutTargetsAndReachesTheSenderAlone() throws Exception {
        User sender = signIn("pa", 2, true);
        String reg = unique("reg");
        row("device", "user_id", sender.getId(), "reg_id", reg);
        AddPushAlarmActivity a = Robolectric.buildActivity(AddPushAlarmActivity.class).setup().get();
        String title = unique("test ");
        ((EditText) a.findViewById(R.id.et_title)).setText(title);
        shadowOf(a).clickMenuItem(R.id.action_send);
        // A normal send with no receivers picked leaves the screen open, and only the test send
        // then goes ahead.
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.action_test_send);
        await(() -> a.isFinishing() ? true : null);
        // A test send is stored with test_fl "Y" and pushed to the sender's own device.
        assertEquals("Y", server.db.find("pushalarm", "title", title).get(0).get("test_fl"));
        assertTrue(pushedTo(reg, title));
    }

    @Test
    public void anEditedAlarmKeepsItsCategory() throws Exception {
        User author = signIn("pa", 2, true);
        // Category 4 and radius 2.05 are the values the edit must keep and show.
        Map<String, Object> stored = alarm(author.getId(), unique("edit "), "category_type", 4L, "radius", 2.05);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPushAlarmActivity.class).putExtra("item", item(stored));
        AddPushAlarmActivity a = Robolectric.buildActivity(AddPushAlarmActivity.class, intent).setup().get();
        // The stored radius 2.05 must appear in the form as the text "2.05".
        assertEquals("2.05", ((EditText) a.findViewById(R.id.et_radius)).getText().toString());
        ((EditText) a.findViewById(R.id.et_msg)).setText("바뀐 내용");
        shadowOf(a).clickMenuItem(R.id.action_test_send);
        await(() -> a.isFinishing() ? true : null);
        // The edit updates the same stored row: the message changes and category_type stays 4.
        assertEquals("바뀐 내용", stored.get("msg"));
        assertEquals(4L, stored.get("category_type"));
    }

    @Test
    public void theDetailsCountTheTargetsAndChangeTheBeacons() throws Exception {
        User author = signIn("pa", 2, true);
        Map<String, Object> a = alarm(author.getId(), unique("details "));
        // One member row with receive_fl "N" is the single receiver, who has not yet received the
        // alarm.
        row("pushalarm_member", "pushalarm_id", a.get("id"), "user_id", author.getId(), "receive_fl", "N");
        // Each beacon uuid gets the current nanoTime appended, so it is new on every run.
        Map<String, Object> b1 = row("beacon", "uuid", "aa" + System.nanoTime(), "major", "1", "minor", "1");
        Map<String, Object> b2 = row("beacon", "uuid", "bb" + System.nanoTime(), "major", "1", "minor", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAlarmDetailsActivity.class).putExtra("item", item(a));
        leftWhileAsking(PushAlarmDetailsActivity.class, intent, "/mobile/pushalarm/searchPushAlarmMember.do");
        PushAlarmDetailsActivity d = Robolectric.buildActivity(PushAlarmDetailsActivity.class, intent).setup().get();
        TabLayout tabs = d.findViewById(R.id.tabs);
        // Before any beacon is linked, the beacon tab reads its label followed by " 0".
        assertEquals(d.getString(R.string.beacon) + " 0", tabs.getTabAt(1).getText().toString());

        shadowOf(d).clickMenuItem(R.id.action_beacon);
        await(() -> shadowOf(d).peekNextStartedActivity());
        Intent pick = shadowOf(d).getNextStartedActivity();
        ArrayList<Beacon> picked = new ArrayList<>();
        // Each picked Beacon is built from JSON holding only its id, which is all the pick carries
        // here.
        for (Map<String, Object> b : new Map[]{b1, b2}) picked.add(new Gson().fromJson("{\"id\":" + b.get("id") + "}", Beacon.class));
        shadowOf(d).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("checkList", picked));
        // Waits until the beacon tab's label ends in " 2", after which two link rows must be
        // stored.
        await(() -> tabs.getTabAt(1).getText().toString().endsWith(" 2") ? true : null);
        assertEquals(2, server.db.find("pushalarm_beacon", "pushalarm_id", a.get("id")).size());
        assertEquals(d.getString(R.string.receiver) + " 1", tabs.getTabAt(0).getText().toString());
        // The receiver who has not received it yet is counted and marked unconfirmed.
        View receivers = d.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(d.getString(R.string.unconfirmed_cnt, 1), ((TextView) receivers.findViewById(R.id.tv_unconfirmed)).getText().toString());
        ListView list = receivers.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unconfirmed).getVisibility());
    }

    @Test
    public void aPlaceAlarmShowsWithinItsRadiusOnceAndRecordsTheRead() throws Exception {
        User user = signIn("pg", 2, false);
        // near has radius 100 at latitude 35.1, and far has radius 50 at 35.101; the fix at
        // 35.1003 lies 0.0003 and 0.0007 degrees of latitude away, about 33 m and 78 m. The test
        // expects only near to fire.
        Map<String, Object> near = alarm(1L, unique("near "), "radius", 100L);
        row("location", "tb_nm", "pushalarm", "tb_id", near.get("id"), "address", "가", "latitude", 35.1, "longitude", 129.0);
        Map<String, Object> far = alarm(1L, unique("far "), "radius", 50L);
        row("location", "tb_nm", "pushalarm", "tb_id", far.get("id"), "address", "나", "latitude", 35.101, "longitude", 129.0);

        Context app = RuntimeEnvironment.getApplication();
        // Location permission is granted before the service starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created and started with flags 0 and start id 1 before any fix arrives.
        Robolectric.buildService(GpsDetectService.class).create().startCommand(0, 1);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.1003);
        fix.setLongitude(129.0);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the location listeners registered with the shadowed manager.
        shadowOf(lm).simulateLocation(fix);
        // Waits for a read record of type "2" for near and this user; far must have no read record
        // at all.
        await(() -> server.db.find("pushalarm_read", "pushalarm_id", near.get("id"), "user_id", user.getId(), "type", "2").isEmpty() ? null : true);
        assertTrue(server.db.find("pushalarm_read", "pushalarm_id", far.get("id")).isEmpty());
        // The service also stores the fix's latitude on the user's row.
        assertEquals(35.1003, Db.dbl(server.db.get("user", user.getId()).get("latitude")), 1e-9);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(near.get("title"), shadowOf(nm).getNotification(StaticValues.NOTIFICATION_PUSH_ALARM_ID).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    private void push(Map<String, Object> alarm) {
        Bundle data = new Bundle();
        // Every column is sent as a string through Db.s, since the Bundle carries strings only;
        // push_type "4" is set last and replaces any column of that name.
        for (Map.Entry<String, Object> e : alarm.entrySet()) data.putString(e.getKey(), Db.s(e.getValue()));
        data.putString("push_type", "4");
        // The listener service is created and its message handler called directly with the built
        // Bundle.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("gcm", data);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aPushedAlarmOfAnUnwantedCategoryIsDroppedAndAWantedOneMarkedReceived() throws Exception {
        User receiver = signIn("pr", 2, false);
        Map<String, Object> a = alarm(1L, unique("pushed "), "category_type", 2L);
        Map<String, Object> member = row("pushalarm_member", "pushalarm_id", a.get("id"), "user_id", receiver.getId(), "receive_fl", "N");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // Under the preference "0103", this category 2 alarm is expected to be dropped: no
        // notification, and receive_fl stays "N".
        MainApplication.mPreferOptions.setCategoryType("0103");
        push(a);
        // Sleeping and then idling gives any background work time to act before the test asserts
        // that nothing happened.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(StaticValues.NOTIFICATION_PUSH_ALARM_ID));
        assertEquals("N", member.get("receive_fl"));

        // Under "0102" the same alarm shows a notification with its title and is marked received
        // with "Y".
        MainApplication.mPreferOptions.setCategoryType("0102");
        push(a);
        assertEquals(a.get("title"), shadowOf(nm).getNotification(StaticValues.NOTIFICATION_PUSH_ALARM_ID).extras.getString(android.app.Notification.EXTRA_TITLE));
        await(() -> "Y".equals(member.get("receive_fl")) ? true : null);
    }
}
