/*
 * Gathers identifiers and system facts about the device and its own phone number, falling back to
 * "" where a lookup fails or finds nothing. The id, MAC and number methods therefore return no
 * null. One screen wake lock is kept in a static field shared by the acquire and release calls.
 */
package com.evdezo.btalk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.evdezo.btalk.MainApplication;

public class DeviceUtil {
    /**
     * Null while no lock is held; it is set by acquireCpuWakeLock and cleared by releaseCpuLock,
     * so at most one lock is held at a time.
     */
    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * The IMEI, or ANDROID_ID when the phone gives none or READ_PHONE_STATE is missing. Never null.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "getDeviceId " + e);
        }
        // An empty IMEI counts as none, the same as a missing one.
        if (id == null || id.equals("")) id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMacAddress(Context context) {
        try {
            // Any exception along this chain ends in "".
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSName(Context context) {
        return "Android";
    }

    public static String getOSVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * The development number set by MainApplication, else the SIM's number as local digits
     * ("+821012345678" gives "01012345678"). "" when there is none.
     */
    public static String getMyPhoneNumber(Context context) {
        if (MainApplication.developPhoneNumber != null) return MainApplication.developPhoneNumber;
        String number = null;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "getLine1Number " + e);
        }
        if (number == null) return "";
        // Strips "+", spaces and dashes, so only digits remain before the country code test.
        number = number.replaceAll("[^0-9]", "");
        // A leading 82, Korea's country code, becomes a 0 trunk prefix; a local number starting
        // with 0 is kept as is.
        if (number.startsWith("82")) number = "0" + number.substring(2);
        return number;
    }

    /**
     * getMyPhoneNumber for display, e.g. "010-1234-5678".
     */
    public static String getMyPhoneNumberFormat(Context context) {
        String number = getMyPhoneNumber(context);
        if (number.equals("")) return "";
        // From API 21 the number is formatted by Korean rules, while older versions use the
        // device's locale; a null result falls back to the plain digits.
        String formatted = Build.VERSION.SDK_INT >= 21 ? PhoneNumberUtils.formatNumber(number, "KR") : PhoneNumberUtils.formatNumber(number);
        return formatted == null ? number : formatted;
    }

    /**
     * Wakes the screen. The lock is held until releaseCpuLock, and the screen stays on a while
     * after it.
     */
    public static void acquireCpuWakeLock(Context context) {
        // A second call while the lock is held does nothing, so one release always frees it.
        if (sCpuWakeLock != null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "btalk:push");
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
