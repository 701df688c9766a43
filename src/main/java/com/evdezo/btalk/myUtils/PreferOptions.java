/*
 * Stores the app's settings and cached session data in one SharedPreferences file named "options",
 * with a getter and setter pair per key. The constructor opens the file and keeps one Editor that
 * the setters reuse, and each setter puts its value and calls commit right away, so the write
 * finishes before the setter returns. Users and lists of group ids are stored as Gson JSON
 * strings, the last location as "lat,lng" text and sort modes as enum names. Each getter converts
 * the stored form back and supplies a default when the key is absent.
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 사용자의 설정값을 Preference로 처리하기 위한 함수 모음
 *
 */
public class PreferOptions {
    /**
     * Preferences file read by every getter; set once in the constructor.
     */
    SharedPreferences pref;
    /**
     * One editor created from pref and shared by the setters; because each setter commits after
     * its put, no change is left pending between calls.
     */
    SharedPreferences.Editor editor;

    public PreferOptions(Context context){
        // From API 11 the file is opened with MODE_MULTI_PROCESS so other processes of the app see
        // the values; older devices use MODE_PRIVATE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pref = context.getSharedPreferences("options", context.MODE_MULTI_PROCESS);
        }
        else {
            pref = context.getSharedPreferences("options", context.MODE_PRIVATE);
        }

        editor = pref.edit();
    }

    public void setUser(User user){
        if(user == null){
            // An empty string means "no user", and getUser turns it back into null.
            editor.putString("User", "");
        }
        else{
            Gson gson = new Gson();
            String json = gson.toJson(user);

            editor.putString("User", json);
        }

        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    public User getUser() {
        String json = pref.getString("User", "");
        if("".equals(json)) return null;

        Gson gson = new Gson();
        // A stored string that Gson cannot parse gives null instead of an exception, the same
        // result as no user.
        try {
            return gson.fromJson(json, User.class);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Same JSON storage as getUser, under key UserGb1; an empty or absent value gives null, but
     * Gson parse failures reach the caller here.
     */
    public User getUserGb1() {
        String json = pref.getString("UserGb1", "");
        if("".equals(json)) return null;

        Gson gson = new Gson();
        return gson.fromJson(json, User.class);
    }

    /**
     * Null stores an empty string, which getUserGb1 reads back as null.
     */
    public void setUserGb1(User user){
        if(user == null){
            editor.putString("UserGb1", "");
        }
        else{
            Gson gson = new Gson();
            String json = gson.toJson(user);
            editor.putString("UserGb1", json);
        }

        editor.commit();
    }

    /**
     * Same contract as getUserGb1, under key UserGb2.
     */
    public User getUserGb2() {
        String json = pref.getString("UserGb2", "");
        if("".equals(json)) return null;

        Gson gson = new Gson();
        return gson.fromJson(json, User.class);
    }

    public void setUserGb2(User user){
        if(user == null){
            editor.putString("UserGb2", "");
        }
        else{
            Gson gson = new Gson();
            String json = gson.toJson(user);
            editor.putString("UserGb2", json);
        }

        editor.commit();
    }

    public long getFirstFriendSyncId() {
        // Returns 0 when no sync id has been saved.
        return pref.getLong("FirstFriendSyncId", 0);
    }

    public void setFirstFriendSyncId(long firstFriendSyncId){
        editor.putLong("FirstFriendSyncId", firstFriendSyncId);
        editor.commit();
    }

    public boolean getExistMain() {
        return pref.getBoolean("ExistMain", false);
    }

    public void setExistMain(boolean existMain){
        editor.putBoolean("ExistMain", existMain);
        editor.commit();
    }

    public boolean getFirstFriendSync() {
        return pref.getBoolean("firstFriendSync", false);
    }
    public void setFirstFriendSync(boolean firstFriendSync){
        editor.putBoolean("firstFriendSync", firstFriendSync);
        editor.commit();
    }

    public LatLng getLastLocation() {
        // Stored as "lat,lng" text, so "37.5,127.0" splits into 37.5 and 127.0; a missing key
        // returns null.
        String latlng = pref.getString("lastLocation", null);
        if(latlng != null){
            String[] arrLatlng = latlng.split(",");
            return new LatLng(Double.valueOf(arrLatlng[0]), Double.valueOf(arrLatlng[1]));
        }

        return null;
    }

    public void setLastLocation(Location location){
        // A null location leaves the previously stored value untouched.
        if(location != null) {
            // Concatenating a double uses Double.toString, which always writes a dot as the
            // decimal point, so the comma split in getLastLocation gets exactly two parts.
            String latlng = location.getLatitude() + "," + location.getLongitude();
            editor.putString("lastLocation", latlng);
            editor.commit();
        }
    }

    public boolean getVisibleChattingMap() {
        // Defaults to true, like the alarm, sound, vibrate, alarm_content_show and
        // interruption_prohibition flags below.
        return pref.getBoolean("visibleChattingMap", true);
    }

    public void setVisibleChattingMap(boolean visibleChattingMap){
        editor.putBoolean("visibleChattingMap", visibleChattingMap);
        editor.commit();
    }

    public boolean getAlarm() {
        return pref.getBoolean("alarm", true);
    }

    public void setAlarm(boolean alarm){
        editor.putBoolean("alarm", alarm);
        editor.commit();
    }
    public boolean getSound() {
        return pref.getBoolean("sound", true);
    }
    public void setSound(boolean sound){
        editor.putBoolean("sound", sound);
        editor.commit();
    }
    public boolean getVibrate() {
        return pref.getBoolean("vibrate", true);
    }
    public void setVibrate(boolean vibrate){
        editor.putBoolean("vibrate", vibrate);
        editor.commit();
    }
    public int getChattingPopupAlarm() {
        // Defaults to 0 when unset, as does the writing comment popup setting.
        return pref.getInt("chatting_popup_alarm", 0);
    }
    public void setChattingPopupAlarm(int chattingPopupAlarm){
        editor.putInt("chatting_popup_alarm", chattingPopupAlarm);
        editor.commit();
    }
    public int getWritingCommentPopupAlarm() {
        return pref.getInt("writing_comment_popup_alarm", 0);
    }
    public void setWritingCommentPopupAlarm(int writingCommentPopupAlarm){
        editor.putInt("writing_comment_popup_alarm", writingCommentPopupAlarm);
        editor.commit();
    }
    public boolean getAlarmContentShow() {
        return pref.getBoolean("alarm_content_show", true);
    }
    public void setAlarmContentShow(boolean alarmContentShow){
        editor.putBoolean("alarm_content_show", alarmContentShow);
        editor.commit();
    }

    public String getCategoryType() {
        // Returns null until a category type has been saved.
        return pref.getString("CategoryType", null);
    }
    public void setCategoryType(String CategoryType){
        editor.putString("CategoryType", CategoryType);
        editor.commit();
    }

    public boolean getInterruptionProhibition() {
        return pref.getBoolean("interruption_prohibition", true);
    }
    public void setInterruptionProhibition(boolean interruptionProhibition){
        editor.putBoolean("interruption_prohibition", interruptionProhibition);
        editor.commit();
    }

    public long getStartTime() {
        // Default is today at 00:00 in the device time zone; only hour and minute are reset, so
        // seconds and milliseconds come from now, e.g. called at 14:37:25.120 it yields today
        // 00:00:25.120.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);

        return pref.getLong("start_time", cal.getTimeInMillis());
    }
    public void setStartTime(long startTime){
        editor.putLong("start_time", startTime);
        editor.commit();
    }

    public long getEndTime() {
        // Default is today at 08:00, keeping the current seconds and milliseconds as getStartTime
        // does.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);

        return pref.getLong("end_time", cal.getTimeInMillis());
    }
    public void setEndTime(long endTime){
        editor.putLong("end_time", endTime);
        editor.commit();
    }

    public String getRegId() {
        // Null when nothing has been saved; getAssistRegId behaves the same for its own key.
        return pref.getString("regId", null);
    }
    public void setRegId(String regId){
        editor.putString("regId", regId);
        editor.commit();
    }

    public String getAssistRegId() {
        return pref.getString("assistRegId", null);
    }
    public void setAssistRegId(String assistRegId){
        editor.putString("assistRegId", assistRegId);
        editor.commit();
    }

    public void setCookie(String cookie) {
        editor.putString("Cookie", cookie);
        editor.commit();
    }

    public String getCookie(){
        // Defaults to an empty string rather than null, as getPushType does.
        return pref.getString("Cookie", "");
    }

    public void setPushType(String pushType) {
        editor.putString("pushType", pushType);
        editor.commit();
    }

    public String getPushType(){
        return pref.getString("pushType", "");
    }

    public void setPushId(long pushId) {
        editor.putLong("pushId", pushId);
        editor.commit();
    }

    public long getPushId(){
        return pref.getLong("pushId", 0);
    }

    /**
     * True only when both the type and the id equal the stored ones, read through the instance
     * held in MainApplication.mPreferOptions rather than this object's pref. pushType must not be
     * null, since equals is called on it.
     */
    public boolean isPushItem(String pushType, long pushId){
        return pushType.equals(MainApplication.mPreferOptions.getPushType()) && MainApplication.mPreferOptions.getPushId() == pushId;
    }

    public void initPushItem(){
        // Resets both values to the getters' defaults; each setter commits on its own, so this
        // takes two writes.
        setPushType("");
        setPushId(0);
    }

    public String getPushJson() {
        // Null until a push JSON string has been saved.
        return pref.getString("pushJson", null);
    }
    public void setPushJson(String pushJson){
        editor.putString("pushJson", pushJson);
        editor.commit();
    }

    public StaticValues.SortMode getFriendListSortMode(){
        // Default when nothing is stored or the stored name is neither Name_by nor Group_by.
        StaticValues.SortMode sortMode = StaticValues.SortMode.Name_by;
        String mode = pref.getString("friendListSortMode", null);
        if(mode != null){
            if(mode.equals(StaticValues.SortMode.Name_by.name())){
                sortMode = StaticValues.SortMode.Name_by;
            }
            else if(mode.equals(StaticValues.SortMode.Group_by.name())){
                sortMode = StaticValues.SortMode.Group_by;
            }
        }

        return sortMode;
    }

    public void setFriendListSortMode(StaticValues.SortMode sortMode){
        // Stored by enum name, which the getters compare against; sortMode must not be null.
        editor.putString("friendListSortMode", sortMode.name());
        editor.commit();
    }

    public StaticValues.SortMode getChattingRoomListSortMode(){
        // Chatting room lists fall back to Lastest_by; only Lastest_by and Group_by are
        // recognized.
        StaticValues.SortMode sortMode = StaticValues.SortMode.Lastest_by;
        String mode = pref.getString("chattingRoomListSortMode", null);
        if(mode != null){
            if(mode.equals(StaticValues.SortMode.Lastest_by.name())){
                sortMode = StaticValues.SortMode.Lastest_by;
            }
            else if(mode.equals(StaticValues.SortMode.Group_by.name())){
                sortMode = StaticValues.SortMode.Group_by;
            }
        }

        return sortMode;
    }

    public void setChattingRoomListSortMode(StaticValues.SortMode sortMode){
        editor.putString("chattingRoomListSortMode", sortMode.name());
        editor.commit();
    }

    public StaticValues.SortMode getSelectFriendListSortMode(){
        // Same rules as getFriendListSortMode, under its own key.
        StaticValues.SortMode sortMode = StaticValues.SortMode.Name_by;
        String mode = pref.getString("selectFriendListSortMode", null);
        if(mode != null){
            if(mode.equals(StaticValues.SortMode.Name_by.name())){
                sortMode = StaticValues.SortMode.Name_by;
            }
            else if(mode.equals(StaticValues.SortMode.Group_by.name())){
                sortMode = StaticValues.SortMode.Group_by;
            }
        }

        return sortMode;
    }

    public void setSelectFriendListSortMode(StaticValues.SortMode sortMode){
        editor.putString("selectFriendListSortMode", sortMode.name());
        editor.commit();
    }

    public void setGroupExpandChattingRoom(ArrayList<Long> exandGroups){
        Gson gson = new Gson();
        // Saved as a JSON array of ids, for example [3,7].
        String json = gson.toJson(exandGroups);

        editor.putString("GroupExpandChattingRoom", json);
        editor.commit();
    }

    public ArrayList<Long> getGroupExpandChattingRoom(){
        ArrayList<Long> result = null;
        String data = pref.getString("GroupExpandChattingRoom", "");
        // A missing or empty value gives a new empty list instead of null.
        if(data != null && !data.equals("")) {
            // The TypeToken carries the Long element type so Gson reads the numbers as Long values
            // rather than Double.
            result = new Gson().fromJson(data, new TypeToken<List<Long>>() {
            }.getType());
        }
        else{
            result = new ArrayList<>();
        }
        return result;
    }

    public void setGroupExpandFriend(ArrayList<Long> exandGroups){
        Gson gson = new Gson();
        String json = gson.toJson(exandGroups);

        editor.putString("GroupExpandFriend", json);
        editor.commit();
    }

    /**
     * Same format and empty-list default as getGroupExpandChattingRoom, under its own key.
     */
    public ArrayList<Long> getGroupExpandFriend(){
        ArrayList<Long> result = null;
        String data = pref.getString("GroupExpandFriend", "");
        if(data != null && !data.equals("")) {
            result = new Gson().fromJson(data, new TypeToken<List<Long>>() {
            }.getType());
        }
        else{
            result = new ArrayList<>();
        }
        return result;
    }

    public void setGroupExpandSelectFriend(ArrayList<Long> exandGroups){
        Gson gson = new Gson();
        String json = gson.toJson(exandGroups);

        editor.putString("GroupExpandSelectFriend", json);
        editor.commit();
    }

    /**
     * Same format and empty-list default as getGroupExpandChattingRoom, under its own key.
     */
    public ArrayList<Long> getGroupExpandSelectFriend(){
        ArrayList<Long> result = null;
        String data = pref.getString("GroupExpandSelectFriend", "");
        if(data != null && !data.equals("")) {
            result = new Gson().fromJson(data, new TypeToken<List<Long>>() {
            }.getType());
        }
        else{
            result = new ArrayList<>();
        }
        return result;
    }

    public void setBannerPosition(long roomId, int position){
        // One key per room, e.g. roomId 42 uses "BannerPosition42".
        editor.putInt("BannerPosition" + roomId, position);
        editor.commit();
    }

    public int getBannerPosition(long roomId){
        // 0 when no position has been saved for the room.
        return pref.getInt("BannerPosition" + roomId, 0);
    }
}
