/*
 * Lists the beacons attached to one push alarm, which is passed in as a serialized argument. The
 * count label first shows the alarm's stored beacon count. Once GetPushAlarmBeaconListTask calls
 * back, the label shows the size of the fetched list. refresh() starts that fetch and runs once
 * the view exists.
 */
package com.evdezo.btalk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.adapter.PushAlarmBeaconAdapter;
import com.evdezo.btalk.asyncTask.GetPushAlarmBeaconListTask;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class BeaconFragment extends MainFragment implements View.OnClickListener, GetPushAlarmBeaconListTask.IGetPushAlarmBeaconListListener {

    private PushAlarm item = new PushAlarm();
    private View view_search;
    private ListView list;
    private TextView tv_count;
    private TextView tv_unconfirmed;

    public BeaconFragment(){}

    public static BeaconFragment newInstance(PushAlarm item) {
        BeaconFragment fragmentFirst = new BeaconFragment();

        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The member-list layout is reused here, so its unconfirmed label and search row are
        // hidden below.
        View view = inflater.inflate(R.layout.fragment_member, container, false);

        // This requires the fragment to have been made by newInstance. Without an "item" argument,
        // the getBeacon_cnt call below fails.
        item = (PushAlarm) getArguments().getSerializable("item");

        tv_count = (TextView)view.findViewById(R.id.tv_count);
        tv_unconfirmed = (TextView)view.findViewById(R.id.tv_unconfirmed);
        tv_unconfirmed.setVisibility(View.GONE);

        tv_count.setText(getString(R.string.beacon) + " " + item.getBeacon_cnt());

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        view_search.setVisibility(View.GONE);

        list = (ListView)view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    @Override
    public void refresh() {

        // Each call starts a new task, and the callback replaces the adapter as a whole.
        new GetPushAlarmBeaconListTask(getContext(), item.getId(), this).execute();
    }

    @Override
    public void onGetPushAlarmBeaconList(ArrayList<Beacon> items) {
        // The task can finish after the fragment has detached. In that case getContext() is null,
        // and getString would throw.
        if (getContext() == null) return;
        // On a null or empty result the label reads 0, but any adapter from an earlier load stays
        // on the list.
        if (items != null && items.size() > 0) {

            PushAlarmBeaconAdapter adapter = new PushAlarmBeaconAdapter(getContext(), items);
            list.setAdapter(adapter);
            // The count now comes from the fetched list rather than getBeacon_cnt(). For example,
            // a stored count of 4 with 3 beacons returned shows 3.
            tv_count.setText(getString(R.string.beacon) + " " + items.size());
        } else {
            tv_count.setText(getString(R.string.beacon) + " 0");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The search row is set to GONE in onCreateView, so this case runs only if other code
            // makes it visible again.
            case R.id.view_search:

                startActivity(new Intent(getContext(), SearchFriendActivity.class));

                break;
        }
    }


}
