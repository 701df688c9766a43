/*
 * Drives a token refresh from MyInstanceIDListenerService into RegistrationIntentService and
 * checks the token in the preferences and in the server's device table. Then a call-request push
 * is saved in the preferences and MsgActionReceiver is sent its call and close actions, whose
 * results are read back from the started activities and the notification manager.
 */
package com.evdezo.btalk.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.azure.RegistrationIntentService;
import com.evdezo.btalk.myUtils.StaticValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push services that run beside MyGcmListenerService: the token refresh and a call request's actions. */
public class PushServicesTest extends AppTest {

    @Test
    public void aRefreshedTokenIsSavedAndRegisteredForTheDevice() throws Exception {
        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        listener.onTokenRefresh();
        // onTokenRefresh only starts the registration service, so its intent is captured here and
        // run directly below.
        Intent start = shadowOf(listener).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());

        // handleIntent runs the registration on this thread, so the results can be checked right
        // after it.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        String token = MainApplication.mPreferOptions.getRegId();
        assertTrue(token != null && !token.isEmpty());
        List<Map<String, Object>> devices = server.db.find("device", "reg_id", token);
        // Exactly one device row must hold the new token.
        assertEquals(1, devices.size());
        assertEquals("gcm", devices.get(0).get("device_type"));
        assertEquals("a1b2c3d4e5f6", devices.get(0).get("device_id"));
    }

    /** A call request's notification offers Call (dials the number it carries) and Close (removes it). */
    @Test
    public void aCallRequestsActionsCallOrClose() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver takes the number from the saved push's attachment_nm, as the tel: URI below
        // shows.
        MainApplication.mPreferOptions.setPushJson("{\"msg_type\":5,\"attachment_nm\":\"01012345678\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under NOTIFICATION_ID so that Close has one to remove, leaving
        // the manager empty.
        nm.notify(StaticValues.NOTIFICATION_ID, new NotificationCompat.Builder(app).setSmallIcon(R.drawable.ic_alarm_launcher).build());

        new MsgActionReceiver().onReceive(app, new Intent(StaticValues.MSG_ACTION_CALL_RECEIVE));
        // The context is cast to Application to reach the shadow that records started activities.
        Intent call = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01012345678", call.getDataString());

        new MsgActionReceiver().onReceive(app, new Intent(StaticValues.MSG_ACTION_CLOSE_RECEIVE));
        assertEquals(0, shadowOf(nm).size());
    }
}
