/*
 * Lists the receivers of one push alarm and counts them by their receive flag. The PushAlarm given
 * to newInstance is read back in onCreateView, which shows its member count and hides the search
 * row. onViewCreated then calls refresh, which runs GetPushAlarmUserListTask for the alarm's id
 * with this fragment as listener. The task's result arrives in onGetPushAlarmUserList, which fills
 * the list and the count label.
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
import com.evdezo.btalk.adapter.PushAlarmReceiverAdapter;
import com.evdezo.btalk.asyncTask.GetPushAlarmUserListTask;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class ReceiverFragment extends MainFragment implements View.OnClickListener,
        GetPushAlarmUserListTask.IGetPushAlarmUserListListener {
    private View view_search;

    private PushAlarm item = new PushAlarm();
    private ListView list;
    private TextView tv_count;

    private TextView tv_unconfirmed;

    /**
     * The alarm travels as a Serializable argument under "item"; onCreateView casts it back and
     * needs it to be non-null.
     */
    public static ReceiverFragment newInstance(PushAlarm item) {
        ReceiverFragment fragment = new ReceiverFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);

        item = (PushAlarm) getArguments().getSerializable("item");

        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_unconfirmed = (TextView) view.findViewById(R.id.tv_unconfirmed);

        // The label is the receiver string, a space, then the member count stored in the alarm,
        // not the size of the fetched list.
        tv_count.setText(getString(R.string.receiver) + " " + item.getMember_cnt());

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        // The row keeps its click listener but starts hidden, and nothing in this class shows it
        // again.
        view_search.setVisibility(View.GONE);

        list = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    @Override
    public void refresh() {
        // Each call starts a new task, and the result arrives later in onGetPushAlarmUserList.
        new GetPushAlarmUserListTask(getContext(), item.getId(), this).execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchFriendActivity.class));
                break;
        }
    }

    @Override
    public void onGetPushAlarmUserList(ArrayList<User> list) {
        // The task can finish after the fragment is detached. getContext is then null and
        // getString would fail, so the result is dropped.
        if (getContext() == null) return;
        if (list != null && list.size() > 0) {
            PushAlarmReceiverAdapter adapter = new PushAlarmReceiverAdapter(getContext(),
                    list);
            this.list.setAdapter(adapter);

            int confirmed_cnt = 0;

            for (int i = 0; i < list.size(); i++) {
                // Counts the users whose receive flag is "N"; flags N, Y, N give 2.
                if ("N".equals(list.get(i).getReceive_fl())) {
                    confirmed_cnt++;
                }
            }

            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, confirmed_cnt));
        } else {
            // A null or empty result leaves any earlier adapter in place and only resets the count
            // to 0.
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, 0));
        }
    }
}
