/*
 * A fragment whose whole view is one centred TextView showing the integer given to newInstance.
 * The number is carried in the fragment's arguments Bundle, which the framework keeps when it
 * recreates the fragment.
 */
package com.evdezo.btalk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Page shown by the pager adapters for a position they do not build themselves: its section number.
 */
public class PlaceholderFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Build pages through this factory: onCreateView reads the argument without a check, so it
     * needs the Bundle that only this method sets.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // Section 3 shows the text "3".
        textView.setText(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
        return textView;
    }
}
