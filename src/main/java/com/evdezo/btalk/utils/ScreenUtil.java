/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package com.evdezo.btalk.utils;

import android.content.Context;

public class ScreenUtil {
    public static int getDpToPix(Context context, double dp) {
        // Adding 0.5 rounds: 3dp at density 1.5 is 4.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
