/*
 * Checks that DB_Handler's local tables remember closed chat notices, the local names of
 * downloaded files and the push alarms already shown. Each test opens a handler on the Robolectric
 * application, and a second handler from open() reads the same rows, so the stored data outlives
 * the handler that wrote it.
 */
package com.evdezo.btalk.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DB_HandlerTest {

    /**
     * Returns a handler that is already opened; tests call it again to get a second handler on the
     * same database.
     */
    private static DB_Handler open() {
        DB_Handler db = new DB_Handler(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    @Test
    public void aChattingNoticeClosedOnceStaysClosed() {
        DB_Handler db = open();
        assertFalse(db.select_ChattingNotice(11));
        db.insertChattingNotice(11);
        assertTrue(db.select_ChattingNotice(11));
        // Rows are kept per notice id, so storing 11 leaves 12 unset.
        assertFalse(db.select_ChattingNotice(12));
        assertTrue(open().select_ChattingNotice(11));
    }

    @Test
    public void aDownloadedFileKeepsItsLatestLocalName() {
        DB_Handler db = open();
        assertNull(db.select_DownloadFileNm("upload/file/a.pdf"));
        db.insertDownloadFileNm("upload/file/a.pdf", "a.pdf");
        // The apostrophe in this path checks that such a value is stored and read back intact.
        db.insertDownloadFileNm("upload/file/b's.pdf", "a-1.pdf");
        assertEquals("a.pdf", db.select_DownloadFileNm("upload/file/a.pdf"));
        // A second insert for the same path replaces the name, so a-2.pdf is returned and not
        // a.pdf.
        db.insertDownloadFileNm("upload/file/a.pdf", "a-2.pdf");
        assertEquals("a-2.pdf", open().select_DownloadFileNm("upload/file/a.pdf"));
        assertEquals("a-1.pdf", db.select_DownloadFileNm("upload/file/b's.pdf"));
    }

    @Test
    public void anAlarmIsShownOncePerBeaconOrPlace() {
        DB_Handler db = open();
        String uuid = "74278BDAB64445208F0C720EAF059935";
        // The uuid and all three numbers must match, so changing any one of them below gives
        // false.
        assertFalse(db.select_BeaconPushAlarm(uuid, 1, 2, 5));
        db.insertBeaconPushAlarm(uuid, 1, 2, 5);
        assertTrue(db.select_BeaconPushAlarm(uuid, 1, 2, 5));
        assertFalse(db.select_BeaconPushAlarm(uuid, 1, 3, 5));
        assertFalse(db.select_BeaconPushAlarm(uuid, 2, 2, 5));
        assertFalse(db.select_BeaconPushAlarm(uuid, 1, 2, 6));
        // Place 5 already has a beacon alarm, but location alarms are kept apart, so this is still
        // false.
        assertFalse(db.select_LocationPushAlarm(5));
        db.insertLocationPushAlarm(5);
        assertTrue(open().select_LocationPushAlarm(5));
    }
}
