package com.evdezo.btalk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.evdezo.btalk.asyncTask.AddFriendTask;
import com.evdezo.btalk.model.Contact;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * 연락처 동기화: sends the phone's contacts (name, number) to the server, which adds the users
 * with those numbers as friends, then broadcasts FRIEND_SYNC_RECEIVE with the "result" (its
 * _RESULT counts the new friends; a failed request comes as a status other than "0").
 */
public class FriendSyncService extends Service implements AddFriendTask.IAddFriendListener {

    public static void startService(Context context) {
        context.startService(new Intent(context, FriendSyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        while (c != null && c.moveToNext()) {
            Contact contact = new Contact();
            contact.setName(c.getString(0));
            contact.setMobilePhone(c.getString(1));
            contacts.add(contact);
        }
        if (c != null) c.close();

        new AddFriendTask(this, new Gson().toJson(contacts), this, false).execute();
        return START_NOT_STICKY;
    }

    @Override
    public void onAddFriend(RequestResult result, boolean isShowProgress) {
        if (result == null) {
            result = new RequestResult();
            result.set_STATUS("-1");
        }
        Intent intent = new Intent(StaticValues.FRIEND_SYNC_RECEIVE);
        intent.putExtra("result", result);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
