/*
 * Formats Unix timestamps given in seconds, multiplying by 1000 for Date. Formatting uses the
 * device's default time zone.
 */
package com.evdezo.btalk.myUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String longToFormat(long longTime) {
        Date date = new Date(longTime * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * The pattern follows SimpleDateFormat syntax.
     */
    public static String longToFormat(long longTime, String format) {
        Date date = new Date(longTime * 1000);
        SimpleDateFormat dateformat = new SimpleDateFormat(format);
        return dateformat.format(date);
    }
}
