package com.evdezo.btalk.myUtils;

import android.text.Layout;
import android.widget.TextView;

public class TextUtil {
    /**
     * Cuts a laid-out text to the view's maxLines and ends it with "…".
     */
    public static void ellipsizeTextView(TextView textView) {
        Layout layout = textView.getLayout();
        int maxLines = textView.getMaxLines();
        if (layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) return;
        int end = layout.getLineEnd(maxLines - 1);
        CharSequence text = textView.getText();
        textView.setText(text.subSequence(0, Math.max(0, Math.min(end, text.length()) - 1)) + "…");
    }
}
