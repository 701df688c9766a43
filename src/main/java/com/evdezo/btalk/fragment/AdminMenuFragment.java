/*
 * Shows the admin navigation menu and opens a management screen for each item tapped. While the
 * view is built, the menu items are looked up once and shown or hidden by the signed-in user's
 * admin flag. A tap first closes the host's drawer and then starts the chosen activity, so the
 * host must be MainActivity.
 */
package com.evdezo.btalk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.btalk.MainActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.BeaconManagementActivity;
import com.evdezo.btalk.activity.CertificateManagementActivity;
import com.evdezo.btalk.activity.GroupManagementActivity;
import com.evdezo.btalk.activity.PushAlarmActivity;
import com.evdezo.btalk.activity.StorePagerActivity;
import com.evdezo.btalk.activity.UserJoinManagementActivity;
import com.evdezo.btalk.widget.MainFragment;

public class AdminMenuFragment extends MainFragment implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigation;

    private MenuItem navi_group_management;
    private MenuItem navi_user_management;
    private MenuItem navi_push_alarm;
    private MenuItem navi_beacon_management;
    private MenuItem navi_push_alarm_certificate;

    public AdminMenuFragment(){}

    /**
     * The arguments bundle is empty. It is still set, so that getArguments() is non-null if other
     * code reads it.
     */
    public static AdminMenuFragment newInstance() {
        AdminMenuFragment fragmentFirst = new AdminMenuFragment();

        Bundle args = new Bundle();
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_menu, container, false);

        navigation = (NavigationView) view.findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(this);

        // Only five items are kept as fields. The store management item is never looked up, so its
        // visibility is left as the layout defines it.
        Menu menu = navigation.getMenu();
        navi_group_management = menu.findItem(R.id.navi_group_management);
        navi_user_management = menu.findItem(R.id.navi_user_management);
        navi_push_alarm = menu.findItem(R.id.navi_push_alarm);
        navi_beacon_management = menu.findItem(R.id.navi_beacon_management);
        navi_push_alarm_certificate = menu.findItem(R.id.navi_push_alarm_certificate);

        // An admin flag of exactly "Y" shows push alarm and beacon management. Any other value, or
        // no signed-in user, hides them. Group management is hidden and user management is shown
        // in both branches, and the certificate item is never changed here.
        if (MainApplication.mUser != null && "Y".equals(MainApplication.mUser.getAdmin_fl())) {
            navi_group_management.setVisible(false);
            navi_user_management.setVisible(true);
            navi_push_alarm.setVisible(true);
            navi_beacon_management.setVisible(true);
        } else {
            navi_group_management.setVisible(false);
            navi_user_management.setVisible(true);
            navi_push_alarm.setVisible(false);
            navi_beacon_management.setVisible(false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks routed here do nothing.
        switch (v.getId()){

        }
    }

    /**
     * The drawer closes before the switch runs, so it closes even for ids that no case handles.
     * Returning false means NavigationView does not mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        ((MainActivity)getActivity()).closeDrawer();

        switch (item.getItemId()) {
            case R.id.navi_user_management:

                startActivity(new Intent(getActivity(), UserJoinManagementActivity.class));

                break;
            case R.id.navi_group_management:

                startActivity(new Intent(getActivity(), GroupManagementActivity.class));

                break;
            case R.id.navi_push_alarm:

                startActivity(new Intent(getActivity(), PushAlarmActivity.class));

                break;
            case R.id.navi_beacon_management:

                startActivity(new Intent(getActivity(), BeaconManagementActivity.class));

                break;
            case R.id.navi_push_alarm_certificate:
                startActivity(new Intent(getActivity(), CertificateManagementActivity.class));

                break;
            // This is the only entry that adds an extra: "isAdmin" set to true, which
            // StorePagerActivity can read.
            case R.id.navi_store_management:
                Intent intent = new Intent(getContext(), StorePagerActivity.class);
                intent.putExtra("isAdmin", true);
                startActivity(intent);
                break;
        }

        return false;
    }
}
