package com.evdezo.btalk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.evdezo.btalk.model.RequestResult;

public class ToastUtil {
    /**
     * A short toast; a null message shows nothing.
     */
    public static void show(Context context, String msg) {
        if (context == null || msg == null) return;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows how a save went; on status "0" the screen closes with RESULT_OK.
     */
    public static void showSaved(Activity activity, RequestResult result, int successMsg, int failMsg) {
        if (result != null && "0".equals(result.get_STATUS())) {
            show(activity, activity.getString(successMsg));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            show(activity, activity.getString(failMsg));
        }
    }
}
