/*
 * Runs as a sticky background service that listens to every enabled location provider. For each
 * fix it resolves the address and asks the server for location alarms. Alarm ids already stored in
 * the local database are skipped, so an alarm is shown once however many fixes arrive. New ones
 * are stored, reported as read when a user is known, and posted as a notification and an optional
 * popup. The database is opened in onCreate, and location updates end in onDestroy.
 */
package com.evdezo.btalk.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PushAlarmDialogActivity;
import com.evdezo.btalk.asyncTask.AddPushAlarmReadTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmByLocationTask;
import com.evdezo.btalk.db.DB_Handler;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.GpsUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;

import java.util.ArrayList;

/**
 * On each location fix asks for the alarms of the places around, and shows each alarm once
 * (LOCATION_PUSHALARM), recording the read (type 2), as BeaconDetectService does for beacons.
 */
public class GpsDetectService extends Service implements LocationListener,
        GetPushAlarmByLocationTask.IGetPushAlarmByLocationListener, AddPushAlarmReadTask.IAddPushAlarmReadListener {

    /**
     * Update limits passed to every provider: 60,000 ms between fixes and 50 metres of movement.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 50;

    /**
     * Holds the ids of alarms already shown; it is opened once in onCreate and used by the result
     * callback.
     */
    private DB_Handler dbHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHandler = new DB_Handler(getApplicationContext());
        dbHandler.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Drops any earlier registration, so a repeated start keeps only the requests made below.
        manager.removeUpdates(this);
        for (String provider : manager.getProviders(true)) {
            try {
                // A SecurityException here, when location permission is missing, only skips that
                // provider.
                manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                LogUtil.e("GpsDetectService", "requestLocationUpdates " + e);
            }
        }
        // Sticky: the system restarts the service after killing it, and onStartCommand runs again.
        return Service.START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // address is null when the geocoder finds nothing or fails; it goes to the task as is.
        Address address = GpsUtil.getAddress(getApplicationContext(), location.getLatitude(), location.getLongitude());
        new GetPushAlarmByLocationTask(getApplicationContext(), location, address, this).execute();
    }

    @Override
    public void onGetPushAlarmByLocation(ArrayList<PushAlarm> list, Location location, Address address, RequestResult requestResult) {
        // With no list there is nothing to show.
        if (list == null) return;
        // The logged-in user, else the user saved in preferences, else 0, which skips recording
        // the read.
        long user_id = MainApplication.mUser != null ? MainApplication.mUser.getId()
                : MainApplication.mPreferOptions.getUser() != null ? MainApplication.mPreferOptions.getUser().getId() : 0;
        for (PushAlarm item : list) {
            // The id is stored before the alarm is shown, so a later fix never shows it again.
            if (dbHandler.select_LocationPushAlarm(item.getId())) continue;
            dbHandler.insertLocationPushAlarm(item.getId());
            if (user_id > 0) {
                new AddPushAlarmReadTask(getApplicationContext(), item.getId(), user_id, 2, this).execute();
            }
            show(item);
        }
    }

    /** The notification (160419) opening PushAlarmDialogActivity, and the popup when asked for. */
    private void show(PushAlarm item) {
        Intent dialogIntent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
        dialogIntent.putExtra("pushItem", item);
        // Every alarm uses the same notification id, so a newer alarm replaces the earlier
        // notification; using the alarm id as the request code keeps each PendingIntent's extras
        // apart.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_alarm_launcher)
                .setWhen(System.currentTimeMillis())
                .setTicker(item.getTitle())
                .setContentTitle(item.getTitle())
                .setContentText(item.getMsg())
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) item.getId(), dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(StaticValues.NOTIFICATION_PUSH_ALARM_ID, builder.build());

        if ("Y".equals(item.getPopup_fl())) {
            // A service has no task of its own, so the popup needs NEW_TASK to start.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dialogIntent);
        }
    }

    @Override
    public void onAddPushAlarmRead(RequestResult result) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
