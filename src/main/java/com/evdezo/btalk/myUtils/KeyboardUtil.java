/*
 * Hides and shows the soft keyboard through the InputMethodManager. The window token comes from
 * the focused view, the activity's decor view or a given EditText.
 */
package com.evdezo.btalk.myUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    /**
     * Hides the keyboard of the activity's window.
     */
    public static void hide(Context context) {
        // A context that is not an activity has no window to take a token from, so nothing is
        // hidden.
        if (!(context instanceof Activity)) return;
        View view = ((Activity) context).getCurrentFocus();
        // With no focused view, the decor view still gives the window's token.
        if (view == null) view = ((Activity) context).getWindow().getDecorView();
        imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The token comes from editText rather than from the focused view, so any context will do.
     */
    public static void hide(Context context, EditText editText) {
        imm(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focuses editText and shows the keyboard once the view is attached, so it works from
     * onCreate too.
     */
    public static void show(final Context context, final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm(context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
