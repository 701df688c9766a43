/*
 * Lists the users attached to one Writing in a given role and shows how many of them have not yet
 * confirmed it. newInstance stores a tab position and the Writing. onCreateView maps the writing
 * type and position to a role code and a count label. refresh() passes that code and the writing
 * id to GetWritingUserListTask, whose OnUserReceived callback fills the list.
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
import com.evdezo.btalk.adapter.LocationUserAdapter;
import com.evdezo.btalk.asyncTask.GetWritingUserListTask;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class MemberFragment extends MainFragment implements View.OnClickListener, GetWritingUserListTask.IUserReceivedListener {
    private ListView list;
    private View view_search;
    private TextView tv_count, tv_unconfirmed;

    /**
     * Set from the arguments in onCreateView; user_type stays 0 for any type and position pair not
     * matched there.
     */
    private int position;
    private Writing item = new Writing();
    private int user_type = 0;

    public static MemberFragment newInstance(int position, Writing item) {
        MemberFragment fragment = new MemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, container, false);

        // Requires creation through newInstance, which puts position and item into the arguments.
        position = getArguments().getInt("position", 0);
        item = (Writing) getArguments().getSerializable("item");

        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_unconfirmed = (TextView) view.findViewById(R.id.tv_unconfirmed);

        // Writing type 1 has two tabs, position 0 for receivers and 1 for referencers, while type
        // 3 uses position 0 for grantors; any other pair leaves tv_count with its layout text.
        if (item.getWriting_type() == 1) {
            if (position == 0) {
                tv_count.setText(getString(R.string.receiver) + " " + item.getReceiver_cnt());
                user_type = 1; // 수신자
            } else if (position == 1) {
                tv_count.setText(getString(R.string.referencer) + " " + item.getReferencer_cnt());
                user_type = 2; // 참조자
            }
        } else if (item.getWriting_type() == 3) {
            if (position == 0) {
                tv_count.setText(getString(R.string.grantor) + " " + item.getGrantor_cnt());
                user_type = 3; // 수여자
            }
        }

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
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
        // The role code chosen in onCreateView and the writing id pick which users are fetched.
        GetWritingUserListTask task = new GetWritingUserListTask(getContext(), user_type, item.getId(), this);
        task.execute();
    }

    @Override
    public void OnUserReceived(ArrayList<User> results) {
        if (getContext() == null) return;
        if (results != null && results.size() > 0) {
            LocationUserAdapter adapter = new LocationUserAdapter(getContext(), results);
            list.setAdapter(adapter);

            // Counts users whose receive_fl is "N"; for example, 5 users with two "N" flags give
            // 2.
            int unconfirmed = 0;
            for (User u : results) if ("N".equals(u.getReceive_fl())) unconfirmed++;
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, unconfirmed));
        } else {
            // A null or empty result shows 0 but leaves any earlier adapter in place.
            tv_unconfirmed.setText(getString(R.string.unconfirmed_cnt, 0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchFriendActivity.class));
                break;
        }
    }
}
