/*
 * Stores one draft string per room in the private SharedPreferences file "chatting_options", under
 * the key "msg" plus the room id. For example, room 42 uses "msg42".
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The unsent message of each chatting room, kept until it is sent.
 */
public class ChattingPreferOptions {
    SharedPreferences pref;

    public ChattingPreferOptions(Context context) {
        pref = context.getSharedPreferences("chatting_options", Context.MODE_PRIVATE);
    }

    public String getMsg(long roomId) {
        // null when no draft is stored for the room.
        return pref.getString("msg" + roomId, null);
    }

    public void setMsg(long roomId, String msg) {
        // commit writes synchronously on the calling thread; its success result is ignored. A null
        // msg removes the key, the same as delMsg.
        pref.edit().putString("msg" + roomId, msg).commit();
    }

    public void delMsg(long roomId) {
        pref.edit().remove("msg" + roomId).commit();
    }
}
