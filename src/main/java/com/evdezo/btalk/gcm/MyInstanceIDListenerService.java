package com.evdezo.btalk.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.evdezo.btalk.azure.RegistrationIntentService;
import com.evdezo.btalk.utils.LogUtil;

/**
 * class for refreshing registration token when token changed
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * triggered when registration token changed
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        LogUtil.d("aa", "onTokenRefresh");

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
