/*
 * Sends the badge count for this app's launcher icon as a broadcast, naming the icon by the
 * package and the class of its launch activity.
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.content.Intent;

public class BadgeCountUtil {
    /**
     * Sets the count on the launcher icon through the launchers' badge broadcast.
     */
    public static void updateBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent, or one with no component, there is no activity class to name,
        // so nothing is sent.
        if (launch == null || launch.getComponent() == null) return;
        // A plain broadcast; a launcher that does not listen for this action simply ignores it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
