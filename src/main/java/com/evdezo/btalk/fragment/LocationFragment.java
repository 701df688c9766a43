/*
 * Shows the locations attached to one push alarm, which is passed in as a serialized PushAlarm
 * argument. The count label first shows the alarm's own location count. refresh then loads the
 * list by alarm id through GetPushAlarmLocationListTask, and its callback replaces the adapter and
 * sets the count to the fetched size. The fragment reuses the member-list layout, hiding the
 * unconfirmed label and the search row.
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
import com.evdezo.btalk.adapter.PushAlarmLocationAdapter;
import com.evdezo.btalk.asyncTask.GetPushAlarmLocationListTask;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class LocationFragment extends MainFragment implements View.OnClickListener, GetPushAlarmLocationListTask.IGetPushAlarmLocationListListener {

    private ListView list;
    private TextView tv_count, tv_unconfirmed;
    private View view_search;
    /**
     * Replaced by the argument in onCreateView; the default only lasts until then.
     */
    private PushAlarm item = new PushAlarm();

    public static LocationFragment newInstance(PushAlarm item) {
        LocationFragment instance = new LocationFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_member, container, false);
        // Arguments must carry "item" as set by newInstance, because the count label and refresh
        // both read from it.
        item = (PushAlarm) getArguments().getSerializable("item");
        tv_count = root.findViewById(R.id.tv_count);
        tv_unconfirmed = root.findViewById(R.id.tv_unconfirmed);
        tv_unconfirmed.setVisibility(View.GONE);
        tv_count.setText(getString(R.string.location) + " " + item.getLocation_cnt());
        view_search = root.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        // The search row keeps its click listener but starts hidden, so onClick cannot be reached
        // while the row stays gone.
        view_search.setVisibility(View.GONE);
        list = root.findViewById(android.R.id.list);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        // Each call starts a new request keyed by the alarm id.
        new GetPushAlarmLocationListTask(getContext(), item.getId(), this).execute();
    }

    @Override
    public void onGetPushAlarmLocationList(ArrayList<Location> list) {
        // The task can answer after the fragment has detached. Without a context, the string
        // lookups and the adapter could not be built, so the result is dropped.
        if (getContext() == null) return;
        if (list != null && list.size() > 0) {
            PushAlarmLocationAdapter adapter = new PushAlarmLocationAdapter(getContext(), list);
            this.list.setAdapter(adapter);
            tv_count.setText(getString(R.string.location) + " " + list.size());
        } else {
            // Clearing the adapter removes rows from an earlier load when the new load returns
            // nothing, and the count drops to 0.
            this.list.setAdapter(null);
            tv_count.setText(getString(R.string.location) + " " + 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                Intent intent = new Intent(getContext(), SearchFriendActivity.class);
                startActivity(intent);
                break;
        }
    }

}
