/*
 * Drives the beacon and push-alarm screens and the beacon-detecting service under Robolectric, and
 * checks each outcome against the rows in server.db. Tests seed rows through row and beacon, open
 * an activity, act on its views or menu, then poll until the screen or the stored row changes,
 * since results arrive asynchronously. Maps returned by row are read again after the screen acts,
 * so a later del_fl change shows up in them. Service tests feed a discovered Peripheral to
 * CentralManager and read the notification and the started activity back from Robolectric's
 * shadows.
 */
package com.evdezo.btalk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.activity.AddBeaconActivity;
import com.evdezo.btalk.activity.BeaconManagementActivity;
import com.evdezo.btalk.activity.BeaconMultipleManagementActivity;
import com.evdezo.btalk.activity.PushAlarmDialogActivity;
import com.evdezo.btalk.activity.SelectBeaconActivity;
import com.evdezo.btalk.activity.SelectLocationActivity;
import com.evdezo.btalk.dialog.SelectMapDialog;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.service.BeaconDetectService;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wizturn.sdk.central.CentralManager;
import com.wizturn.sdk.peripheral.Peripheral;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAlarmTest extends AppTest {

    /**
     * The stored form of the UUID typed in the first test: the same hex digits with the dashes
     * dropped and the letters in lower case. The detection test builds its Peripheral from the
     * dashed form of these digits.
     */
    private static final String BTALK_UUID = "0112233445566778899aabbccddeeff0";

    /** A row stored as the server keeps it. */
    private Map<String, Object> row(String table, Object... kv) {
        // kv is read two at a time as column name, then value; an odd count throws
        // ArrayIndexOutOfBoundsException on kv[i + 1].
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        // The tests later poll this returned map for del_fl changes, so they need it to reflect
        // updates made to the stored row.
        return server.db.insert(table, m);
    }

    /** A beacon of the given uuid with a minor no other test uses. */
    private Map<String, Object> beacon(String uuid) {
        // The minor falls in 1..60000; for example, nanoTime 123456789 gives 123456789 % 60000 =
        // 36789, plus 1 is 36790.
        return row("beacon", "uuid", uuid, "major", "3", "minor", String.valueOf(System.nanoTime() % 60000 + 1));
    }

    /**
     * Callers ignore the result and use this only to wait until the list has an adapter; the
     * unchecked cast to T is never exercised there.
     */
    private static <T> T adapterOf(ListView list) throws InterruptedException {
        return (T) await(list::getAdapter);
    }

    @Test
    public void beaconIsAddedEditedFromTheListAndDeletedByLongPress() throws Exception {
        signIn("pa", 2, true);
        // The test picks its own minor the same way, so it can find the stored row by minor
        // afterwards.
        String minor = String.valueOf(System.nanoTime() % 60000 + 1);
        AddBeaconActivity add = Robolectric.buildActivity(AddBeaconActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_uuid)).setText("01122334-4556-6778-899A-ABBCCDDEEFF0");
        ((EditText) add.findViewById(R.id.et_major)).setText("3");
        ((EditText) add.findViewById(R.id.et_minor)).setText(minor);
        shadowOf(add).clickMenuItem(R.id.action_complete);
        // The null branch keeps await polling until the screen closes itself after the save.
        await(() -> add.isFinishing() ? true : null);
        Map<String, Object> stored = server.db.find("beacon", "minor", minor).get(0);
        // Entering the dashed, upper-case UUID must store BTALK_UUID, so the screen normalises the
        // text before saving.
        assertEquals(BTALK_UUID, stored.get("uuid"));

        BeaconManagementActivity m = Robolectric.buildActivity(BeaconManagementActivity.class).setup().get();
        ListView list = m.findViewById(android.R.id.list);
        // Waiting for the adapter first keeps getCount from reading a list that has not loaded
        // yet.
        adapterOf(list);
        int pos = -1;
        // Finds the row by beacon id rather than by assumed position, since other beacons may be
        // listed too.
        for (int i = 0; i < list.getCount(); i++)
            if (((Beacon) list.getItemAtPosition(i)).getId() == Db.num(stored.get("id"))) pos = i;
        list.performItemClick(null, pos, 0);
        // A plain click opens AddBeaconActivity for editing, carrying the Beacon under "item".
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(AddBeaconActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Db.num(stored.get("id")), ((Beacon) edit.getSerializableExtra("item")).getId());

        // The long-click listener is called directly, with a null view, to run the delete path.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        // Waits on the live row until the delete marks it with del_fl "Y".
        await(() -> "Y".equals(stored.get("del_fl")) ? true : null);
        // Then waits for the list to reload: this is done when the list is empty or its last entry
        // is no longer the deleted beacon.
        await(() -> list.getCount() < 1 || ((Beacon) list.getItemAtPosition(list.getCount() - 1)).getId() != Db.num(stored.get("id")) ? true : null);
    }

    @Test
    public void checkedBeaconsAreDeletedTogether() throws Exception {
        signIn("pa", 2, true);
        // a and b share a fresh uuid so the search text matches those two, while other gets a
        // different prefix.
        String uuid = "feed" + System.nanoTime();
        Map<String, Object> a = beacon(uuid), b = beacon(uuid), other = beacon("beef" + System.nanoTime());
        BeaconMultipleManagementActivity m = Robolectric.buildActivity(BeaconMultipleManagementActivity.class).setup().get();
        adapterOf((ListView) m.findViewById(android.R.id.list));
        ((EditText) m.findViewById(R.id.et_search)).setText(uuid);
        // Clicking view_checkbox after the search checks the two matching rows, so the count reads
        // "2" rather than counting every listed beacon.
        m.findViewById(R.id.view_checkbox).performClick();
        assertEquals("2", ((TextView) m.findViewById(R.id.tv_seleted_count)).getText().toString());
        shadowOf(m).clickMenuItem(R.id.action_delete);
        // The delete covers both checked beacons before the screen closes, and other must keep
        // del_fl "N".
        await(() -> m.isFinishing() ? true : null);
        assertEquals("Y", a.get("del_fl"));
        assertEquals("Y", b.get("del_fl"));
        assertEquals("N", other.get("del_fl"));
    }

    @Test
    public void beaconPickerOffersOnlyBeaconsInUseAndReturnsTheChecked() throws Exception {
        signIn("pa", 2, true);
        Map<String, Object> kept = beacon("cafe" + System.nanoTime()), deleted = beacon("dead" + System.nanoTime());
        // Deleting one row on the server first lets the test show that the picker leaves it out.
        server.db.delete(deleted);
        ArrayList<Beacon> checkList = new ArrayList<>();
        // A Beacon carrying only an id is enough to pre-check it, so the picker matches checked
        // entries by id.
        checkList.add(new Gson().fromJson("{\"id\":" + kept.get("id") + "}", Beacon.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBeaconActivity.class)
                .putExtra("requestCode", StaticValues.GO_SELECT_BEACON).putExtra("checkList", checkList);
        SelectBeaconActivity s = Robolectric.buildActivity(SelectBeaconActivity.class, intent).setup().get();
        ListView list = s.findViewById(android.R.id.list);
        adapterOf(list);
        for (int i = 0; i < list.getCount(); i++)
            assertTrue(((Beacon) list.getItemAtPosition(i)).getId() != Db.num(deleted.get("id")));
        // The pre-checked beacon counts as selected before anything is tapped.
        assertEquals("1", ((TextView) s.findViewById(R.id.tv_seleted_count)).getText().toString());
        shadowOf(s).clickMenuItem(R.id.action_complete);
        // The result Intent carries the checked list back under "checkList", holding just kept.
        ArrayList<Beacon> result = (ArrayList<Beacon>) shadowOf(s).getResultIntent().getSerializableExtra("checkList");
        assertEquals(1, result.size());
        assertEquals(Db.num(kept.get("id")), result.get(0).getId());
    }

    @Test
    public void aSeenBeaconShowsItsUnreadAlarmOnceAndRecordsTheRead() throws Exception {
        User admin = signIn("pa", 2, true);
        Map<String, Object> b = beacon(BTALK_UUID);
        String title = unique("beacon alarm ");
        // The alarm is linked to beacon b through the pushalarm_beacon row below, and seeing that
        // beacon is what should surface it.
        Map<String, Object> alarm = row("pushalarm", "user_id", admin.getId(), "title", title, "msg", "어서 오세요",
                "msg_type", 1L, "popup_fl", "Y", "test_fl", "N");
        row("pushalarm_beacon", "pushalarm_id", alarm.get("id"), "beacon_id", b.get("id"));

        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        BeaconDetectService service = Robolectric.buildService(BeaconDetectService.class).create().startCommand(0, 1).get();
        // The Peripheral uses the dashed lower-case form of BTALK_UUID with major 3 and the seeded
        // beacon's minor, so it matches row b.
        Peripheral seen = new Peripheral("01122334-4556-6778-899a-abbccddeeff0", 3, Integer.parseInt(Db.s(b.get("minor"))), 1.5);
        CentralManager.getInstance().discover(seen);
        // A pushalarm_read row of type "1" records that the alarm was shown; the test waits for it
        // before looking at the notification.
        await(() -> server.db.find("pushalarm_read", "pushalarm_id", alarm.get("id"), "type", "1").isEmpty() ? null : true);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's own thread posts the notification and starts the popup, so these reads
        // poll through fromServiceThread instead of idling the main looper.
        assertNotNull(fromServiceThread(() -> shadowOf(nm).getNotification(StaticValues.NOTIFICATION_PUSH_ALARM_ID)));
        assertNotNull(fromServiceThread(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()));
        // The popup Intent is kept to build PushAlarmDialogActivity below, and its "pushItem"
        // carries the alarm.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(title, ((PushAlarm) popup.getSerializableExtra("pushItem")).getTitle());

        // Seeing the same beacon again must not repeat the alarm; the 500 ms sleep and the idle
        // give the service time to act before the count.
        CentralManager.getInstance().discover(seen);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one pushalarm_read row for this alarm, of any type.
        assertEquals(1, server.db.find("pushalarm_read", "pushalarm_id", alarm.get("id")).size());

        // Opening the popup shows the alarm's title and the sender's nickname, and clears the
        // notification under NOTIFICATION_PUSH_ALARM_ID.
        PushAlarmDialogActivity dialog = Robolectric.buildActivity(PushAlarmDialogActivity.class, popup).setup().get();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(admin.getNickname(), ((TextView) dialog.findViewById(R.id.tv_user_nm)).getText().toString());
        assertEquals(null, shadowOf(nm).getNotification(StaticValues.NOTIFICATION_PUSH_ALARM_ID));
    }

    @Test
    public void aStoppedBeaconServiceIsStartedAgainByItsAlarm() {
        // Destroying the service leaves an alarm scheduled; firing it and idling the main looper
        // must start BeaconDetectService again.
        Robolectric.buildService(BeaconDetectService.class).create().destroy();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BeaconDetectService.class.getName(), started.getComponent().getClassName());
    }

    /** Waits for what the service's own thread makes, leaving the main looper alone meanwhile. */
    private static <T> T fromServiceThread(java.util.function.Supplier<T> result) throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 seconds, and returns null if the value never
        // appears.
        for (int i = 0; i < 400 && result.get() == null; i++) Thread.sleep(50);
        return result.get();
    }

    @Test
    public void placesPickedOnTheMapAreCheckedAndRemovedOneByOne() throws Exception {
        signIn("pa", 2, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocationActivity.class).putExtra("requestCode", StaticValues.GO_SELECT_LOCATION);
        SelectLocationActivity s = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        // Two taps at distinct points give two entries in pick order, and the first keeps
        // longitude 126.9779.
        pick(s, new LatLng(37.5663, 126.9779));
        pick(s, new LatLng(37.5700, 126.9800));
        assertEquals(2, s.getCheckList().size());
        assertEquals(126.9779, s.getCheckList().get(0).getLongitude(), 1e-9);

        // Removing the first entry leaves only the second point, at latitude 37.57.
        s.deleteSeleted(s.getCheckList().get(0));
        List<Location> left = s.getCheckList();
        assertEquals(1, left.size());
        assertEquals(37.57, left.get(0).getLatitude(), 1e-9);
    }

    /** Opens the map from the menu, taps the point and confirms. */
    private void pick(SelectLocationActivity s, LatLng point) {
        // The add menu shows SelectMapDialog; idling runs the fragment transaction so the dialog
        // can be found by its "picker_address_map" tag.
        shadowOf(s).clickMenuItem(R.id.action_add);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SelectMapDialog dialog = (SelectMapDialog) s.getSupportFragmentManager().findFragmentByTag("picker_address_map");
        // The map fragment lives in the dialog's child fragment manager under the tag "map".
        SupportMapFragment map = (SupportMapFragment) dialog.getChildFragmentManager().findFragmentByTag("map");
        map.getMapAsync(m -> m.clickMap(point));
        // Confirms, then idles so the pick reaches the activity's check list before the next call.
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
