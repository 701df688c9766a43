/*
 * Infers the soft keyboard's state from layout passes. On every global layout it measures how far
 * the root view reaches below the window's visible frame. It treats more than a fifth of the root
 * height as a keyboard and calls the matching listener only when the state flips.
 * getKeyboardHeight gives the last covered height minus the baseline recorded while hidden.
 */
package com.evdezo.btalk.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Invisible view laid over the activity content. It compares the window's visible frame with the
 * root height after each layout and reports when the soft keyboard appears or goes away.
 */
public class SoftKeyboardDectectorView extends View {
    private final Activity mActivity;
    private boolean mShownKeyboard;
    /**
     * mBaseHeight is the covered height measured at the latest layout judged hidden; it is
     * subtracted when the keyboard shows. mKeyboardHeight keeps its last shown value after the
     * keyboard hides.
     */
    private int mBaseHeight, mKeyboardHeight;
    private OnShownKeyboardListener mOnShownKeyboard;
    private OnHiddenKeyboardListener mOnHiddenKeyboard;

    public SoftKeyboardDectectorView(Activity context) {
        super(context);
        mActivity = context;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int rootHeight = getRootView().getHeight();
                // Root height minus the bottom of the visible frame is how much of the root is
                // hidden below the visible area.
                int covered = rootHeight - rect.bottom;
                // With root 2000 and visible bottom 1100, covered is 900, which exceeds 400, so
                // the keyboard counts as shown. With a base of 100, the keyboard height is 800.
                boolean shown = covered > rootHeight / 5;
                if (shown) mKeyboardHeight = covered - mBaseHeight;
                else mBaseHeight = covered;
                // Layouts that keep the same state stop here, so each listener fires once per
                // transition. Because the start state is hidden, no hidden callback fires before a
                // first show.
                if (shown == mShownKeyboard) return;
                mShownKeyboard = shown;
                if (shown && mOnShownKeyboard != null) mOnShownKeyboard.onShowSoftKeyboard();
                else if (!shown && mOnHiddenKeyboard != null) mOnHiddenKeyboard.onHiddenSoftKeyboard();
            }
        });
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        mOnShownKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        mOnHiddenKeyboard = listener;
    }

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }
}
