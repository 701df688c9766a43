package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {
    public static void goCall(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    public static void goSMS(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    /**
     * Opens the link in a browser; http:// is added when it has no scheme. Null or "" does
     * nothing.
     */
    public static void goLInk(Context context, String link) {
        if (link == null || link.trim().equals("")) return;
        link = link.trim();
        if (!link.contains("://")) link = "http://" + link;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
