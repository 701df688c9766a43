package com.evdezo.btalk.gcm;

import android.content.Intent;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.azure.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A refreshed instance id token is saved and registered with the server for this device. */
public class TokenTest extends AppTest {

    @Test
    public void aRefreshedTokenIsSavedAndRegisteredForTheDevice() throws Exception {
        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        listener.onTokenRefresh();
        Intent start = shadowOf(listener).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        String token = MainApplication.mPreferOptions.getRegId();
        assertTrue(token != null && !token.isEmpty());
        List<Map<String, Object>> devices = server.db.find("device", "reg_id", token);
        assertEquals(1, devices.size());
        assertEquals("gcm", devices.get(0).get("device_type"));
        assertEquals("a1b2c3d4e5f6", devices.get(0).get("device_id"));
    }
}
