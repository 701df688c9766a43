/*
 * Listens for broadcasts and acts only on the one restart action string.
 */
package com.evdezo.btalk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts BeaconDetectService again when its restart alarm fires.
 */
public class StartBeaconReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the literal also covers an intent with no action; any other action is
        // ignored.
        if ("ACTION.RESTART.BeaconDetectService".equals(intent.getAction())) {
            context.startService(new Intent(context, BeaconDetectService.class));
        }
    }
}
