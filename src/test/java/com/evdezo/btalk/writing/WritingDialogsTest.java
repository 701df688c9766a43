/*
 * Drives two dialogs through their callbacks. SelectGroupDialog is a support DialogFragment whose
 * list row hands the tapped Group to a callback and then dismisses the dialog. ScheduledSendDialog
 * is a plain dialog that reports the picked date and time as a "yyyy-MM-dd HH:mm" string only when
 * that moment lies ahead.
 */
package com.evdezo.btalk.writing;

import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.R;
import com.evdezo.btalk.dialog.ScheduledSendDialog;
import com.evdezo.btalk.dialog.SelectGroupDialog;
import com.evdezo.btalk.model.Group;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The group choice a writer makes before writing, and the time a reserved writing is sent at. */
public class WritingDialogsTest extends AppTest {

    @Test
    public void aTappedGroupIsHandedOnAndTheDialogCloses() {
        // A separate AppCompatActivity hosts the dialog, because the dialog is shown through its
        // support fragment manager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<Group> groups = new ArrayList<>();
        for (String name : new String[]{"영업부", "개발부"}) {
            Group g = new Group();
            g.setGroup_nm(name);
            groups.add(g);
        }
        AtomicReference<Group> chosen = new AtomicReference<>();
        // chosen::set receives the Group the user taps.
        SelectGroupDialog dialog = new SelectGroupDialog(host, groups, "그룹 선택", false, chosen::set);
        dialog.show(host.getSupportFragmentManager(), "select_group");
        shadowOf(getMainLooper()).idle();
        // The dialog's views are not reachable by id here, so findList searches the window's view
        // tree.
        ListView list = findList(dialog.getDialog().getWindow().getDecorView());
        // Measuring and laying out makes the ListView create its child rows; without this,
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The click goes to the row's R.id.item view rather than the row itself; index 1 is the
        // second group.
        list.getChildAt(1).findViewById(R.id.item).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("개발부", chosen.get().getGroup_nm());
        // After the pick the fragment is dismissed, so it is no longer added.
        assertFalse(dialog.isAdded());
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void onlyATimeAheadIsTakenForReservedSending() {
        AtomicReference<String> at = new AtomicReference<>();
        // at::set receives the formatted time, so it stays null as long as the dialog rejects a
        // choice.
        ScheduledSendDialog dialog = new ScheduledSendDialog(activity, at::set);
        dialog.show();
        DatePicker date = (DatePicker) dialog.findViewById(R.id.dp_date);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.tp_time);
        Calendar c = Calendar.getInstance();
        // Yesterday: OK must neither call back nor close the dialog.
        c.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNull(at.get());

        // Adding two days to yesterday gives tomorrow, which is accepted.
        c.add(Calendar.DAY_OF_MONTH, 2);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        time.setCurrentHour(9);
        time.setCurrentMinute(30);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Calendar months are zero-based, hence the + 1 in the expected string.
        assertEquals(String.format("%04d-%02d-%02d 09:30", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)), at.get());
        assertFalse(dialog.isShowing());
    }
}
