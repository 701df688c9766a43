package com.evdezo.btalk.widget;

import android.support.v4.app.Fragment;

/**
 * Tab fragments; the pager adapters call refresh() to reload a tab. Tabs without data keep the no-op.
 */
public abstract class MainFragment extends Fragment {
    public void refresh() {
    }
}
