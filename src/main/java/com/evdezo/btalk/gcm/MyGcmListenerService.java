/*
 * Turns each GCM data message into app behaviour chosen by its push_type string. The bundle is
 * flattened to JSON, and Gson parses it into the model for that type. A single notification
 * builder is shared by all branches, and its sound and vibration follow the user's preferences and
 * the quiet-hours check. Depending on the popup preference, the screen state and whether the app
 * is in front, a branch may also show a toast or a dialog activity. Most branches send an in-app
 * broadcast so open screens can refresh. The last push JSON, type and id are written to
 * preferences, and MsgActionReceiver reads the JSON back for its buttons.
 */
package com.evdezo.btalk.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingMsgDialogActivity;
import com.evdezo.btalk.activity.PushAlarmDialogActivity;
import com.evdezo.btalk.asyncTask.UpdateReceivePushAlarmTask;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.BadgeCountUtil;
import com.evdezo.btalk.myUtils.NotificationUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.ChattingMsgToast;
import com.evdezo.btalk.widget.UserJoinToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class extends GcmListenerService and it is triggered when notification received
 */
public class MyGcmListenerService extends GcmListenerService implements
        UpdateReceivePushAlarmTask.IUpdateReceivePushAlarmListener {

    /**
     * implement triggered when notification received
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        LogUtil.e("aa", "푸시 날라옴=" + from + "&bundle=" + data.toString());

        // If push_type is absent, it defaults to "1", so a payload without it goes down the
        // chat-message path.
        String push_type = data.getString("push_type", "1");

        String push_unread_cnt = data.getString("push_unread_cnt", "0");
        if (push_unread_cnt != null && !"".equals(push_unread_cnt)) {
            // A missing count gives "0". A non-numeric string makes Integer.valueOf throw
            // NumberFormatException, which ends the handler before any notification is built.
            int i = Integer.valueOf(push_unread_cnt);
            // Only type "1" changes the launcher badge; every other type leaves the badge as it
            // is, even if it sends a count.
            if (push_type.equals("1")) {
                BadgeCountUtil.updateBadgeCount(getApplicationContext(), i);
            }
        }

        // Each bundle extra becomes a JSON field, so Gson can map the flat GCM keys straight onto
        // the model classes used below.
        String pushJson = bundleToJson(data);

        Gson gson = new Gson();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Everything set before the type branch (icon, time, max priority, sound, vibration) is
        // shared by every notification this service posts.
        NotificationCompat.Builder alarmBuilder = new NotificationCompat.Builder(this);

        int defDrawable = R.drawable.ic_alarm_launcher;
        alarmBuilder.setSmallIcon(defDrawable);
        alarmBuilder.setWhen(System.currentTimeMillis());
        alarmBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // 매너 알림 체크
        boolean mannerTime = NotificationUtil.isMannerTime(getApplicationContext());

        boolean isShowContent = MainApplication.mPreferOptions.getAlarmContentShow();

        // Sound and vibration are added only when enabled and outside quiet hours. Otherwise the
        // notification is still posted, just silently.
        if (MainApplication.mPreferOptions.getSound() && !mannerTime) {
            alarmBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        if (MainApplication.mPreferOptions.getVibrate() && !mannerTime) {
            // Android reads the pattern as delay, on, off, on, off in milliseconds: wait 150, buzz
            // 200, pause 150, buzz 200, pause 150.
            alarmBuilder.setVibrate(new long[] {150l, 200l, 150l, 200l, 150l});
        }

        // 알림 설정이 꺼져 있으면 알림, 메세지창, 토스트 없이 브로드캐스트만 보낸다 (-1: 어느 메세지창도 아님)
        boolean alarm = MainApplication.mPreferOptions.getAlarm();
        // Values 0, 1 and 2 pick the popup behaviour in the chat and join branches. Any other
        // stored value acts like -1, so no popup branch matches.
        int chattingPopupAlarm = alarm ? MainApplication.mPreferOptions.getChattingPopupAlarm() : -1;

        // 화면 상태가 off 이면 screenOn 을 false 로
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The screen state is sampled once, before any bitmap download, and every popup decision
        // below uses this snapshot.
        boolean screenOn = pm.isScreenOn();

        // Types 1 and 5 share one path. Type 5 differs only by the bracketed notice prefix on
        // titles and tickers.
        if (push_type.equals("1") || push_type.equals("5")) {// 채팅 메시지

            alarmBuilder.setAutoCancel(true);
            // Saved before parsing so MsgActionReceiver's buttons can rebuild this message later.
            // Each later chat push overwrites it.
            MainApplication.mPreferOptions.setPushJson(pushJson);
            final ChattingMsg chattingMsg = gson.fromJson(pushJson, ChattingMsg.class);

            if (chattingMsg != null) {

                // With content display off, generic app text replaces the sender, the text and any
                // images, and no network fetch is made. The call-request block below still runs
                // and puts the nickname into the title.
                if (isShowContent) {
                    if (push_type.equals("5")) {// 공지 메시지
                        alarmBuilder.setContentTitle("[" + getString(R.string.notice1) + "] " + chattingMsg
                                .getNickname());
                        alarmBuilder.setTicker("[" + getString(R.string.notice1) + "] " + chattingMsg.getMsg());
                    } else {
                        alarmBuilder.setContentTitle(chattingMsg.getNickname());
                        alarmBuilder.setTicker(chattingMsg.getMsg());
                    }

                    alarmBuilder.setContentText(chattingMsg.getMsg());

                    // A null or empty profile path uses the bundled placeholder. Otherwise the
                    // image is downloaded synchronously, and a failed download leaves the large
                    // icon null.
                    if (chattingMsg.getProfile_img() != null && !"".equals(chattingMsg.getProfile_img())) {
                        // 상대방 프로필 이미지 보여주기
                        alarmBuilder.setLargeIcon(getBitmapFromURL(getApplicationContext().getString(R.string
                                .base_url, "/" + chattingMsg.getProfile_img())));
                    } else {
                        alarmBuilder
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.no_profile));
                    }

                    // For these message types the expanded view shows the downloaded attachment.
                    // The profile image is downloaded a second time for the expanded large icon.
                    if (chattingMsg.getMsg_type() == 52 || chattingMsg.getMsg_type() == 54) {// 이미지

                        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                        if (push_type.equals("5")) {// 공지 메시지
                            notiStyle.setBigContentTitle("[" + getString(R.string.notice1) + "] " +
                                    chattingMsg.getNickname());
                        } else {
                            notiStyle.setBigContentTitle(chattingMsg.getNickname());
                        }

                        // 사진 이미지 네트웍에서 받는부분임.
                        notiStyle.bigPicture(getBitmapFromURL(getApplicationContext().getString(R.string
                                .base_url, "/" + chattingMsg.getAttachment())));

                        notiStyle.bigLargeIcon(getBitmapFromURL(getApplicationContext().getString(R.string
                                .base_url, "/" + chattingMsg.getProfile_img())));

                        alarmBuilder.setStyle(notiStyle);
                    }

                } else {
                    // Hidden-content mode: ticker and text are the same generic string, the title
                    // is the app name, and the icon is the launcher mipmap.
                    alarmBuilder.setTicker(getString(R.string.new_message_msg));
                    alarmBuilder.setContentTitle(getString(R.string.app_name));
                    alarmBuilder.setContentText(getString(R.string.new_message_msg));
                    alarmBuilder
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                }

                // A call request overrides the title, ticker and text set above. It also adds
                // Close and Call buttons, which broadcast to MsgActionReceiver.
                if (chattingMsg.getMsg_type() == 5 || chattingMsg.getMsg_type() == 55) {//전화 요청

                    if (push_type.equals("5")) {// 공지 메시지
                        alarmBuilder.setTicker(("[" + getString(R.string.notice1) + "] ") + getString(R.string
                                .call_request_message_msg));
                        alarmBuilder.setContentTitle("[" + getString(R.string.notice1) + "] " + chattingMsg
                                .getNickname());
                    } else {
                        alarmBuilder.setTicker(getString(R.string.call_request_message_msg));
                        alarmBuilder.setContentTitle(chattingMsg.getNickname());
                    }

                    alarmBuilder.setContentText(getString(R.string.call_request_message_msg));

                    Intent iClose = new Intent();
                    iClose.setAction(StaticValues.MSG_ACTION_CLOSE_RECEIVE);
                    iClose.putExtra("chattingMsg", chattingMsg);
                    // Both buttons use request code 0 but different actions, so Android keeps them
                    // as two separate PendingIntents. FLAG_UPDATE_CURRENT refreshes each one's
                    // extras on the next call request.
                    PendingIntent piClose = PendingIntent.getBroadcast(this, 0, iClose,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmBuilder.addAction(R.drawable.ic_close_white_24dp, getString(R.string.close), piClose);

                    Intent iCall = new Intent();
                    iCall.setAction(StaticValues.MSG_ACTION_CALL_RECEIVE);
                    iCall.putExtra("chattingMsg", chattingMsg);
                    PendingIntent piCall = PendingIntent.getBroadcast(this, 0, iCall,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmBuilder.addAction(R.drawable.ic_call_white_24dp, getString(R.string.call1), piCall);
                }

                // Tapping opens LogoActivity with the message as pushItem. CLEAR_TOP drops any
                // activities above an existing LogoActivity instance.
                Intent notificationIntent = new Intent(getApplicationContext(), LogoActivity.class);
                notificationIntent.putExtra("pushItem", chattingMsg);

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The room id is the request code. Different rooms get distinct PendingIntents,
                // while a second push for the same room, e.g. room 12 twice, reuses code 12 and
                // replaces the earlier extras.
                alarmBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                        (int) chattingMsg.getChatting_room_id(), notificationIntent, PendingIntent
                                .FLAG_UPDATE_CURRENT));
                // The builder is fully configured even when alarms are off, but it is posted only
                // when they are on. NOTIFICATION_ID is also used by the join, status and friend
                // branches, so each new one replaces whichever of these was shown before.
                if (alarm) manager.notify(StaticValues.NOTIFICATION_ID, alarmBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);
                MainApplication.mPreferOptions.setPushId(chattingMsg.getChatting_room_id());

                // Toasts need a looper thread, so UI work is posted to the main looper rather than
                // run on the service callback's thread.
                Handler handler = new Handler(Looper.getMainLooper());

                // Mode 0 lets the overload decide: forward to an open dialog, show a toast if the
                // screen is on, or open the dialog activity.
                if (chattingPopupAlarm == 0) {// 화면 상태 또는 app foreground 여부에 상관없이 메세지창 보여주기

                    showChattingMsgDialog(handler, screenOn, push_type, chattingMsg, isShowContent);

                } else if (chattingPopupAlarm == 1) {// 앱이 최상위에 있지 않을 때만 메세지창 보여주기

                    // Mode 1 only ever shows a toast, never the dialog activity, and only when the
                    // app is not in front.
                    if (!isAppActivityTop(getApplicationContext(), getPackageName())) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new ChattingMsgToast(getApplicationContext())
                                        .showToast(chattingMsg, push_type, isShowContent, 0);
                            }
                        });

                    }

                } else if (chattingPopupAlarm == 2) {// 알림 받을때, 화면 켜져 있는 경우는 메세지창 보여주지 않기, 화면 꺼져 있을때 메세지창 보여주기

                    // Mode 2 opens the dialog activity directly when the screen is off. It skips
                    // the already-open-dialog check that mode 0 makes.
                    if (!screenOn) {
                        showChattingMsgDialog(push_type, chattingMsg, isShowContent);
                    }

                }

                // Sent for every parsed chat or notice message, whatever the alarm and popup
                // settings.
                Intent broadIntent = new Intent();
                broadIntent.putExtra("chattingMsg", chattingMsg);
                broadIntent.putExtra("push_type", push_type);
                broadIntent.setAction(StaticValues.CHATTING_MSG_RECEIVE);
                sendBroadcast(broadIntent);

            }

        } else if (push_type.equals("2")) {// 회원 가입
            alarmBuilder.setAutoCancel(true);
            final User user = gson.fromJson(pushJson, User.class);

            if (user != null) {

                // user_gb values 1 and 2 map to the two labels. Any other value leaves the label
                // empty in the formatted text.
                String position = "";
                if (user.getUser_gb() == 1) {// 기업
                    position = getString(R.string.enterprise);
                } else if (user.getUser_gb() == 2) {// 일반
                    position = getString(R.string.common);
                }

                // join_user_msg is formatted with the nickname and the label as its two arguments.
                alarmBuilder.setTicker(getString(R.string.join_user_msg, user.getNickname(), position));

                alarmBuilder.setContentTitle(getString(R.string.app_name));
                alarmBuilder.setContentText(getString(R.string.join_user_msg, user.getNickname(), position));
                alarmBuilder
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                Intent notificationIntent = new Intent(getApplicationContext(), LogoActivity.class);
                notificationIntent.putExtra("pushItem", user);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The user id is the request code, so taps for different users keep separate
                // extras.
                alarmBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) user
                        .getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                if (alarm) manager.notify(StaticValues.NOTIFICATION_ID, alarmBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);
                MainApplication.mPreferOptions.setPushId(user.getId());

                Handler handler = new Handler(Looper.getMainLooper());

                // In this branch modes 0 and 2 behave the same: wake the device if the screen was
                // off, then show the join toast. Mode 1 shows the toast only when the app is not
                // in front.
                if (chattingPopupAlarm == 0) {// 화면 상태 또는 app foreground 여부에 상관없이 메세지창 보여주기

                    if (!screenOn) {
                        screenOn();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new UserJoinToast(getApplicationContext()).showToast(user, 0);
                        }
                    });


                } else if (chattingPopupAlarm == 1) {// 앱이 최상위에 있지 않을 때만 메세지창 보여주기


                    if (!isAppActivityTop(getApplicationContext(), getPackageName())) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new UserJoinToast(getApplicationContext()).showToast(user, 0);
                            }
                        });

                    }

                } else if (chattingPopupAlarm == 2) {// 화면 꺼져 있으면 화면을 켠 후 메세지창 보여주기

                    if (!screenOn) {
                        screenOn();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new UserJoinToast(getApplicationContext()).showToast(user, 0);
                        }
                    });

                }

                // Broadcast for every parsed join push, even when alarms are off.
                Intent broadIntent = new Intent();
                broadIntent.putExtra("user", user);
                broadIntent.setAction(StaticValues.USER_JOIN_RECEIVE);
                sendBroadcast(broadIntent);

            }

        } else if (push_type.equals("3")) {// 메세지 읽음 처리

            alarmBuilder.setAutoCancel(true);
            // No notification is built in the read-receipt branch. Only the parsed room is
            // broadcast, so open chat screens can update read state.
            ChattingRoom chattingRoom = gson.fromJson(pushJson, ChattingRoom.class);

            Intent broadIntent = new Intent();
            broadIntent.putExtra("chattingRoom", chattingRoom);
            broadIntent.setAction(StaticValues.READ_CHATTING_MSG_RECEIVE);
            sendBroadcast(broadIntent);

        } else if (push_type.equals("4")) {// 운영자 알림

            // Operator alarms stay in the shade after a tap. They are posted under
            // NOTIFICATION_PUSH_ALARM_ID rather than NOTIFICATION_ID.
            alarmBuilder.setAutoCancel(false);
            final PushAlarm pushAlarm = gson.fromJson(pushJson, PushAlarm.class);
            int category_type = pushAlarm.getCategory_type();
            String categoryType = MainApplication.mPreferOptions.getCategoryType();

            // The category is zero-padded to two digits and looked up in the stored string. For
            // example, category 3 gives "03", which is not found in "0105", so the method returns
            // before posting or running the update task. A null stored value lets every category
            // through.
            if (categoryType != null && !categoryType.contains(String.format("%02d", category_type))) {// 카테고리 타입 받지 않게 설정한 타입이면 푸시 안보내기
                return;
            }

            alarmBuilder.setTicker(pushAlarm.getTitle());

            alarmBuilder.setContentTitle(pushAlarm.getTitle());

            // Msg is optional. Without it the notification has a title only, and the expanded view
            // has no summary.
            if (pushAlarm.getMsg() != null) {
                alarmBuilder.setContentText(pushAlarm.getMsg());
            }
            if (pushAlarm.getProfile_img() != null && !"".equals(pushAlarm.getProfile_img())) {
                // 상대방 프로필 이미지 보여주기
                alarmBuilder.setLargeIcon(getBitmapFromURL(getApplicationContext().getString(R.string
                        .base_url, "/" + pushAlarm.getProfile_img())));
            } else {
                alarmBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.no_profile));
            }

            // 썸네일 wide size 이미지 나오게 하는 부분
            if (pushAlarm.getMsg_type() == 2 || pushAlarm.getMsg_type() == 4) {// 이미지

                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.setBigContentTitle(pushAlarm.getTitle());

                if (pushAlarm.getMsg() != null) {
                    notiStyle.setSummaryText(pushAlarm.getMsg());
                }

                // 사진 이미지 네트웍에서 받는부분임.
                notiStyle.bigPicture(getBitmapFromURL(getApplicationContext().getString(R.string
                        .base_url, "/" + pushAlarm.getAttachment())));
                // The expanded icon is always the launcher mipmap, unlike the chat path, which
                // downloads the profile image.
                notiStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                alarmBuilder.setStyle(notiStyle);
            }

            // Tapping opens PushAlarmDialogActivity, passing the alarm as pushItem together with
            // the push type.
            Intent notificationIntent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
            notificationIntent.putExtra("pushItem", pushAlarm);
            notificationIntent.putExtra("push_type", push_type);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            alarmBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) pushAlarm
                    .getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            if (alarm) manager.notify(StaticValues.NOTIFICATION_PUSH_ALARM_ID, alarmBuilder.build());

            // A popup flag of "Y" opens the dialog at once as a new task, but only when alarms are
            // enabled.
            if (alarm && "Y".equals(pushAlarm.getPopup_fl())) {// 팝업 공지 처리
                Intent in = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
                in.putExtra("pushItem", pushAlarm);
                in.putExtra("push_type", push_type);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApplicationContext().startActivity(in);
            }

            // Runs for every operator alarm that passes the category filter, whether or not it was
            // shown. This service is the listener, and its callback body is empty.
            new UpdateReceivePushAlarmTask(getApplicationContext(), pushAlarm, this).execute();

        } else if (push_type.equals("6")) {// 회원 가입정보 변경 - 가입신청대기중, 가입보류중, 일반회원
            alarmBuilder.setAutoCancel(true);
            final User user = gson.fromJson(pushJson, User.class);

            if (user != null) {

                String position = "";
                // user_st codes S, P and R map to status labels. Any other code leaves the label
                // empty.
                if ("S".equals(user.getUser_st())) {// 가입 신청 대기 중
                    position = getString(R.string.join_stand_by);
                } else if ("P".equals(user.getUser_st())) {// 가입 보류 중
                    position = getString(R.string.join_postpone);
                } else if ("R".equals(user.getUser_st())) {// 일반 회원 (가입자)
                    position = getString(R.string.regular_member);
                }

                alarmBuilder.setTicker(getString(R.string.update_join_info_user_msg, user.getNickname(), position));
                alarmBuilder.setContentTitle(getString(R.string.app_name));
                alarmBuilder.setContentText(getString(R.string.update_join_info_user_msg, user.getNickname()
                        , position));
                alarmBuilder
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                // Unlike the other branches, no pushItem extra is attached, and no push id is
                // saved or broadcast sent.
                Intent notificationIntent = new Intent(getApplicationContext(), LogoActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                alarmBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) user
                        .getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                if (alarm) manager.notify(StaticValues.NOTIFICATION_ID, alarmBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);

            }
        } else if (push_type.equals("7")) {// 친구 요청, 수락
            alarmBuilder.setAutoCancel(true);
            final User user = gson.fromJson(pushJson, User.class);

            // The push type is copied onto the user so it travels inside the pushItem extra.
            user.setPush_type(push_type);

            if (user != null) {

                // Status S uses the sender's nickname, and status R uses friend_nickname. Any
                // other status leaves ticker, title and text unset.
                if ("S".equals(user.getFriend_st())) {// 친구 요청
                    alarmBuilder.setTicker(user.getNickname() + " 회원이 친구 요청 하였습니다.");
                    alarmBuilder.setContentTitle(getString(R.string.app_name));
                    alarmBuilder.setContentText(user.getNickname() + " 회원이 친구 요청 하였습니다.");
                } else if ("R".equals(user.getFriend_st())) {// 친구 요청 수락
                    alarmBuilder.setTicker(user.getFriend_nickname() + " 회원이 친구 요청을 수락 하였습니다.");
                    alarmBuilder.setContentTitle(getString(R.string.app_name));
                    alarmBuilder.setContentText(user.getFriend_nickname() + " 회원이 친구 요청을 수락 하였습니다.");
                }

                alarmBuilder
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                Intent notificationIntent = new Intent(getApplicationContext(), LogoActivity.class);
                notificationIntent.putExtra("pushItem", user);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                alarmBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) user
                        .getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                if (alarm) manager.notify(StaticValues.NOTIFICATION_ID, alarmBuilder.build());

                MainApplication.mPreferOptions.setPushType(push_type);

                // The broadcast carries no extras; receivers only learn that a friend event
                // happened.
                Intent broadIntent = new Intent();
                broadIntent.setAction(StaticValues.REQUEST_FRIEND);
                sendBroadcast(broadIntent);

            }
        }

    }

    /**
     * Wakes the device through DeviceUtil's CPU wake lock and releases the lock right after
     * acquiring it. Callers invoke this only when the sampled screen state was off.
     */
    private void screenOn() {
        DeviceUtil.acquireCpuWakeLock(this);
        DeviceUtil.releaseCpuLock();
    }

    /**
     * Starts the dialog activity in a new task, since a service has no task of its own. It passes
     * the message, the push type and the content-visibility flag.
     */
    private void showChattingMsgDialog(String push_type, ChattingMsg chattingMsg, boolean isShowContent) {
        Intent intent = new Intent(getApplicationContext(), ChattingMsgDialogActivity.class);
        intent.putExtra("push_type", push_type);
        intent.putExtra("isShowContent", isShowContent);
        intent.putExtra("chattingMsg", chattingMsg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Decides how mode 0 presents a chat message: forward it to an open dialog, toast it when the
     * screen is on, or open the dialog activity when the screen is off.
     */
    private void showChattingMsgDialog(Handler handler, boolean screenOn, String push_type, final ChattingMsg
            chattingMsg, boolean isShowContent) {

        // When the static flag on the dialog activity is true, the message goes to the open dialog
        // by broadcast and no second dialog is started.
        if (ChattingMsgDialogActivity.isActive) {// 메세지 팝업창이 열려 있을때
            // 메세지 팝업창으로 현재 들어오는 메세지 전달하는 부분
            Intent broadIntent = new Intent();
            broadIntent.putExtra("chattingMsg", chattingMsg);
            broadIntent.putExtra("isShowContent", isShowContent);
            broadIntent.putExtra("push_type", push_type);
            broadIntent.setAction(StaticValues.CHATTING_MSG_RECEIVE_POPUP);
            sendBroadcast(broadIntent);
        } else {

            if (screenOn) {// 화면 켜져 있을때 토스트 메시지로 띄우기

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new ChattingMsgToast(getApplicationContext())
                                .showToast(chattingMsg, push_type, isShowContent, 0);
                    }
                });

            } else {
                showChattingMsgDialog(push_type, chattingMsg, isShowContent);
            }
        }
    }

    /**
     * These callbacks only log before and after calling the base implementation; they have no
     * other effect.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        LogUtil.e("aa", "onDeletedMessages");

    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);

        LogUtil.e("aa", "onMessageSent=" + s);
    }

    @Override
    public void onSendError(String s, String s1) {
        super.onSendError(s, s1);
        LogUtil.e("aa", "onSendError=" + s + "&" + s1);
    }

    /**
     * Each value passes through JSONObject.wrap, and a key whose value cannot be stored is dropped
     * without notice. GCM data values arrive as strings, so numeric model fields rely on Gson
     * accepting quoted numbers.
     */
    private String bundleToJson(Bundle pBundle) {
        final JSONObject json = new JSONObject();
        for (String key : pBundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(pBundle.get(key)));
            } catch (JSONException e) {
            }
        }
        return json.toString();
    }

    /**
     * Blocking download. Backslashes become slashes, e.g. "img\a.jpg" turns into "img/a.jpg". It
     * returns null on IOException, and also when decodeStream cannot decode the data. The stream
     * is closed and the connection disconnected in finally blocks, even when decoding fails.
     */
    public Bitmap getBitmapFromURL(String src) {

        // 윈도우 경로를 URL 경로형식으로 바꿈.
        String correctURL = src.replace("\\", "/");

        try {

            URL url = new URL(correctURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    return bitmap;
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }

    }

    /**
     * getRunningTasks lists the most recent task first. Inserting each task at index 0 reverses
     * the list, so the last element is the front task. The check is a substring match on that
     * component's string form, and an empty task list returns false.
     */
    public boolean isAppActivityTop(Context context, String packageName) {

        List<String> packages = new ArrayList<>();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService
                (ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks
                (Integer.MAX_VALUE);

        for (int i = 0; i < tasks.size(); i++) {

            ActivityManager.RunningTaskInfo info = tasks.get(i);

            packages.add(0, info.topActivity.toString());

        }

        return packages.size() > 0 && packages.get(packages.size() - 1).contains(packageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Result of the update task is ignored.
     */
    @Override
    public void onUpdateReceivePushAlarm(RequestResult requestResult) {

    }

}
