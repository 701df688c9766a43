/*
 * Handles the Close and Call buttons on call-request chat notifications. It rebuilds the message
 * from the push JSON that MyGcmListenerService last saved in preferences. It then either dials the
 * number held in the attachment name or cancels the shared chat notification.
 */
package com.evdezo.btalk.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.myUtils.StaticValues;

public class MsgActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            // Reads the most recently stored push, not the chattingMsg extra put on the intent. If
            // nothing is stored, both actions are skipped, including close.
            String push_json = MainApplication.mPreferOptions.getPushJson();

            if (push_json == null) {
                return;
            }

            Gson gson = new Gson();

            ChattingMsg chattingMsg = gson.fromJson(push_json, ChattingMsg.class);

            if (intent.getAction().equals(StaticValues.MSG_ACTION_CALL_RECEIVE)) {// 전화걸기 액션

                if (chattingMsg != null) {

                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + chattingMsg.getAttachment_nm())
                    );

                    // A receiver context is not an activity, so the activity must be started in a
                    // new task.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);

                }

            } else if (intent.getAction().equals(StaticValues.MSG_ACTION_CLOSE_RECEIVE)) {// 닫기 액션

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(StaticValues.NOTIFICATION_ID);
            }

        }

    }

}
