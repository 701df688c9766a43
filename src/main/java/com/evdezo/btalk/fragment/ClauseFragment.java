/*
 * Shows the sign-up terms step with two consent checkboxes, personal info and location info, and a
 * Next button that moves the host JoinActivity's pager to page 1. Tapping either label toggles its
 * checkbox, and pressing Next checks any box that is still unchecked before it advances.
 */
package com.evdezo.btalk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.JoinActivity;
import com.evdezo.btalk.widget.MainFragment;

/**
 * 이용약관
 */
public class ClauseFragment extends MainFragment implements View.OnClickListener {

    private Button btn_next;
    private CheckBox cb_personal_info, cb_location_info;
    private TextView tv_personal_info, tv_location_info;

    public static ClauseFragment newInstance() {
        ClauseFragment fragment = new ClauseFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clause, container, false);

        // 초기화
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        cb_personal_info = (CheckBox) view.findViewById(R.id.cb_personal_info);
        tv_personal_info = (TextView) view.findViewById(R.id.tv_personal_info);
        tv_personal_info.setOnClickListener(this);
        cb_location_info = (CheckBox) view.findViewById(R.id.cb_location_info);
        tv_location_info = (TextView) view.findViewById(R.id.tv_location_info);
        tv_location_info.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location_info:
                // performClick() toggles the box exactly as a direct tap would, so tapping the
                // label acts as tapping the checkbox.
                cb_location_info.performClick();
                break;
            case R.id.tv_personal_info:
                cb_personal_info.performClick();
                break;
            case R.id.btn_next:
                int nDelay = 0;
                // If either box is unchecked, both are checked and the page change waits 200 ms
                // after the boxes change. With both already checked, the delay stays at 0 and the
                // page changes on the next pass of the main loop.
                if (!cb_personal_info.isChecked() || !cb_location_info.isChecked()) {
                    nDelay = 200;
                    cb_personal_info.setChecked(true);
                    cb_location_info.setChecked(true);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((JoinActivity) getActivity()).setPagerCurrentItem(1);
                    }
                }, nDelay);
                break;
        }
    }
}
