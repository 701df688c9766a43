/*
 * Each test seeds rows into the test server's database through insert, builds the activity with
 * Robolectric, waits with await for data that arrives after setup, and then reads the views or the
 * shared preferences in MainApplication.mPreferOptions. The tests write to that one static
 * preference object, so each sets the switches it relies on before it acts.
 */
package com.evdezo.btalk.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.News;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.NotificationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.support.v7.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The more tab's own screens (notices, program info, alarm settings) and the do-not-disturb rule. */
public class StartTest extends AppTest {

    /**
     * kv holds alternating column names and values, so an odd count throws at kv[i + 1] and a
     * non-String name throws on the cast; the LinkedHashMap keeps the columns in the order given.
     */
    private void insert(String table, Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        server.db.insert(table, row);
    }

    @Test
    public void appNoticeListsTheStoredNoticesNewestFirst() throws Exception {
        // The titles are found again by indexOf below, so each must differ from every other stored
        // title.
        String older = unique("점검 안내"), newer = unique("새 기능");
        insert("news", "title", older, "content", "내용", "created_time", 1000L);
        // No created_time is given, and the date check below expects this row to show today's
        // date, so it is newer than the row stamped 1000 and must be listed first.
        insert("news", "title", newer, "content", "새 기능이 나왔습니다");
        // This row is stamped 3000, newer than the older notice, yet del_fl Y must keep it off the
        // list entirely.
        insert("news", "title", unique("지운 글"), "created_time", 3000L, "del_fl", "Y");

        AppNoticeActivity a = Robolectric.buildActivity(AppNoticeActivity.class).setup().get();
        assertEquals(a.getString(R.string.app_notice), a.getSupportActionBar().getTitle());
        ListView list = a.findViewById(R.id.list);
        // The adapter is set only once the notices have loaded, so the list is read after this
        // wait.
        await(() -> list.getAdapter());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((News) list.getAdapter().getItem(i)).getTitle());
        // The >= 0 check is needed because a missing title gives -1, which would pass the ordering
        // comparison on its own.
        assertTrue(titles.indexOf(newer) >= 0 && titles.indexOf(newer) < titles.indexOf(older));
        assertFalse(titles.toString().contains("지운 글"));
        // A null convertView makes the adapter build a fresh row for that position.
        View row = list.getAdapter().getView(titles.indexOf(newer), null, list);
        assertEquals("새 기능이 나왔습니다", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The millisecond clock is divided by 1000 because the date is formatted from seconds
        // here.
        assertEquals(DateUtil.longToFormat(System.currentTimeMillis() / 1000, "yyyy.MM.dd"), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void programInfoShowsTheServersVersionAndOffersTheUpdate() throws Exception {
        String name = unique("9.");
        insert("programinfo", "version_name", name, "version_code", 900000L, "content", "버그 수정", "update_url", "http://127.0.0.1/app");

        ProgramInfoActivity a = Robolectric.buildActivity(ProgramInfoActivity.class).setup().get();
        TextView last = a.findViewById(R.id.tv_last_version_name);
        // Returning null while the text is empty keeps await waiting until the server's version
        // name is filled in.
        await(() -> last.getText().length() > 0 ? last.getText() : null);
        assertEquals(name, last.getText().toString());
        // The installed app's own version name is shown beside the server's.
        assertEquals("1.0", ((TextView) a.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void alarmSettingWritesEachChoiceToThePreferences() {
        // The switch is forced off first so that the single click below turns it on.
        MainApplication.mPreferOptions.setInterruptionProhibition(false);
        AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();

        a.findViewById(R.id.switch_interruption_prohibition).performClick();
        assertTrue(MainApplication.mPreferOptions.getInterruptionProhibition());

        a.findViewById(R.id.view_chatting_popup_alarm).performClick();
        // The click opens a list dialog, and the latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing position 3 stores the value 3 and shows the not_show_short label.
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals(3, MainApplication.mPreferOptions.getChattingPopupAlarm());
        assertEquals(a.getString(R.string.not_show_short), ((TextView) a.findViewById(R.id.tv_chatting_popup_alarm)).getText().toString());

        // The expected string lacks 02, so this click removes category 02 from the pipe-joined
        // list.
        a.findViewById(R.id.cb_category_type_2).performClick();
        assertEquals("01|03|04|05", MainApplication.mPreferOptions.getCategoryType());
    }

    /** Do-not-disturb holds from the start time up to the end time, across midnight too, and only while switched on. */
    @Test
    public void doNotDisturbHours() {
        // hour is one hour in milliseconds.
        long now = System.currentTimeMillis(), hour = 3600_000L;
        MainApplication.mPreferOptions.setInterruptionProhibition(true);
        assertTrue(mannerTime(now - hour, now + hour));
        assertFalse(mannerTime(now + hour, now + 2 * hour));
        // With start after end the window runs from an hour ago, through midnight, to two hours
        // ago the next day, so now falls inside it.
        assertTrue(mannerTime(now - hour, now - 2 * hour));
        // This window ended an hour ago, so now is outside it.
        assertFalse(mannerTime(now - 2 * hour, now - hour));

        MainApplication.mPreferOptions.setInterruptionProhibition(false);
        assertFalse(mannerTime(now - hour, now + hour));
    }

    /**
     * Both bounds are written to the preferences before NotificationUtil reads them with the
     * application context.
     */
    private boolean mannerTime(long start, long end) {
        MainApplication.mPreferOptions.setStartTime(start);
        MainApplication.mPreferOptions.setEndTime(end);
        return NotificationUtil.isMannerTime(RuntimeEnvironment.getApplication());
    }
}
