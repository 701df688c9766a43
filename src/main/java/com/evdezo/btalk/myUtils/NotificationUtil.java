package com.evdezo.btalk.myUtils;

import android.content.Context;

import java.util.Calendar;

public class NotificationUtil {
    /**
     * True while do-not-disturb is on and the time of day lies from the start time up to the end
     * time (e.g. 23:00 to 08:00 spans midnight).
     */
    public static boolean isMannerTime(Context context) {
        PreferOptions options = new PreferOptions(context);
        if (!options.getInterruptionProhibition()) return false;
        int now = minuteOfDay(System.currentTimeMillis());
        int start = minuteOfDay(options.getStartTime());
        int end = minuteOfDay(options.getEndTime());
        return start <= end ? now >= start && now < end : now >= start || now < end;
    }

    private static int minuteOfDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }
}
