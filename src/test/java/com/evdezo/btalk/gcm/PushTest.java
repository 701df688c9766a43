/*
 * Each test feeds string pairs to a freshly built MyGcmListenerService, then inspects what it
 * produced: posted notifications, the latest toast's views and the broadcasts sent. quietPrefs
 * resets the shared preferences and the toast record before every test, so results follow only
 * from what the test itself sets. As the expected broadcasts show, push_type 1 is a chat message,
 * 2 a new member, 3 a read receipt and 7 a friend request.
 */
package com.evdezo.btalk.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.activity.ChattingMsgDialogActivity;
import com.evdezo.btalk.R;
import com.evdezo.btalk.myUtils.StaticValues;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages handed to MyGcmListenerService the way GCM would. */
public class PushTest extends AppTest {
    /**
     * Set in quietPrefs before each test.
     */
    private Context app;

    @Before
    public void quietPrefs() {
        app = RuntimeEnvironment.getApplication();
        // Do-not-disturb off, content shown, popup choice 0 and sound on are the baseline the
        // tests below change.
        MainApplication.mPreferOptions.setInterruptionProhibition(false);
        MainApplication.mPreferOptions.setAlarmContentShow(true);
        MainApplication.mPreferOptions.setChattingPopupAlarm(0);
        MainApplication.mPreferOptions.setSound(true);
        ShadowToast.reset();
        ChattingMsgDialogActivity.isActive = false; // no message popup open, whatever an earlier test left
    }

    /**
     * kv holds alternating keys and values, so an odd count throws; every push gets a new service
     * instance.
     */
    private void push(String... kv) {
        Bundle data = new Bundle();
        for (int i = 0; i < kv.length; i += 2) data.putString(kv[i], kv[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("gcm", data);
        // The main looper is run so that work the service posted there, such as the toast,
        // finishes before the checks.
        shadowOf(getMainLooper()).idle();
    }

    private Notification lastNotification() {
        List<Notification> l = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Throws when nothing was posted, since size() - 1 is then -1.
        return l.get(l.size() - 1);
    }

    /**
     * Looks through every broadcast sent so far, including ones from earlier pushes in the same
     * test.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) return true;
        return false;
    }

    private String toastText(int id) {
        // The toast uses its own layout, so its text is read from the TextView with the given id.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aChatMessageIsNotifiedShownAndBroadcast() {
        push("push_type", "1", "push_unread_cnt", "3", "nickname", "하나", "msg", "안녕", "msg_type", "1", "chatting_room_id", "5");
        assertEquals("하나", lastNotification().extras.getString(Notification.EXTRA_TITLE));
        // The message text shows because content display was switched on in quietPrefs.
        assertEquals("안녕", toastText(R.id.tv_msg));
        assertTrue(broadcast(StaticValues.CHATTING_MSG_RECEIVE));
    }

    /** A notice shows its mark, a call request its own text, and hidden content only "new message". */
    @Test
    public void theChatToastFollowsTheMessageKindAndTheContentSetting() {
        push("push_type", "5", "nickname", "둘", "msg", "공지 내용", "msg_type", "5", "chatting_room_id", "6");
        // The notice mark is formed as "[" + notice1 + "] " + nickname.
        assertEquals("[" + app.getString(R.string.notice1) + "] 둘", toastText(R.id.tv_nickname));
        // With msg_type 5 the toast shows the fixed call-request text in place of the pushed msg.
        assertEquals(app.getString(R.string.call_request_message_msg), toastText(R.id.tv_msg));

        MainApplication.mPreferOptions.setAlarmContentShow(false);
        push("push_type", "1", "nickname", "셋", "msg", "비밀", "msg_type", "1", "chatting_room_id", "7");
        // With content display off, the pushed text is replaced by new_message_msg.
        assertEquals(app.getString(R.string.new_message_msg), toastText(R.id.tv_msg));
    }

    /** With the alarm switch off a message is only broadcast, so the lists still refresh. */
    @Test
    public void theAlarmSwitchOffLeavesOnlyTheBroadcast() {
        MainApplication.mPreferOptions.setAlarm(false);
        push("push_type", "1", "nickname", "하나", "msg", "조용히", "msg_type", "1", "chatting_room_id", "5");
        // No notification and no toast, only the broadcast, because the alarm switch is off.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(broadcast(StaticValues.CHATTING_MSG_RECEIVE));
    }

    @Test
    public void aNewMemberIsAnnouncedToTheAdministrator() {
        push("push_type", "2", "id", "9", "nickname", "넷", "user_gb", "1");
        // The join text is filled with the nickname and, for user_gb 1, the enterprise label.
        assertEquals(app.getString(R.string.join_user_msg, "넷", app.getString(R.string.enterprise)), toastText(R.id.tv_msg));
        assertTrue(broadcast(StaticValues.USER_JOIN_RECEIVE));
    }

    @Test
    public void readReceiptsAndFriendRequestsAreBroadcast() {
        push("push_type", "3", "id", "5");
        assertTrue(broadcast(StaticValues.READ_CHATTING_MSG_RECEIVE));
        push("push_type", "7", "id", "9", "nickname", "다섯", "friend_st", "S");
        assertTrue(broadcast(StaticValues.REQUEST_FRIEND));
        // The friend request's notification text carries the requester's nickname.
        assertTrue(lastNotification().extras.getString(Notification.EXTRA_TEXT).contains("다섯"));
    }

    /** During do-not-disturb hours a message comes without sound. */
    @Test
    public void doNotDisturbSilencesTheNotification() {
        push("push_type", "1", "nickname", "하나", "msg", "소리", "msg_type", "1", "chatting_room_id", "5");
        // Sound was switched on in quietPrefs, so this first notification has one.
        assertTrue(lastNotification().sound != null);

        long now = System.currentTimeMillis();
        MainApplication.mPreferOptions.setInterruptionProhibition(true);
        // The window runs from an hour before now to an hour after, so now is inside it.
        MainApplication.mPreferOptions.setStartTime(now - 3600_000L);
        MainApplication.mPreferOptions.setEndTime(now + 3600_000L);
        push("push_type", "1", "nickname", "하나", "msg", "조용", "msg_type", "1", "chatting_room_id", "5");
        assertNull(lastNotification().sound);
    }
}
