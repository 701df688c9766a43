package com.evdezo.btalk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * A short toast; a null message shows nothing.
     */
    public static void show(Context context, String msg) {
        if (context == null || msg == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
