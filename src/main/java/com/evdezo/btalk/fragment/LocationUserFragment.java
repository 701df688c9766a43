/*
 * Shows users who share the signed-in user's chatting location, either as a flat searchable list
 * or as groups in an expandable list, and starts a contact-based friend sync the first time each
 * user opens it. onViewCreated reads the saved sort mode and the last known location, then
 * refresh() builds a query User and runs GetUserListTask. Its onGetUser callback fills the flat
 * list and, in group mode, the grouped one, then picks which is visible. Typing in the search box
 * filters the flat adapter and swaps views through initSortMode. Expanded group ids are saved in
 * MainApplication.mPreferOptions on each expand or collapse and restored after each load, and
 * FriendSyncReceiver reloads the list when a sync adds friends.
 */
package com.evdezo.btalk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.FriendMultipleActivity;
import com.evdezo.btalk.adapter.FriendGroupByAdapter;
import com.evdezo.btalk.adapter.LocationUserAdapter;
import com.evdezo.btalk.asyncTask.GetFriendTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.GpsUtil;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.service.FriendSyncService;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;
import com.evdezo.btalk.widget.IndexableListView;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class LocationUserFragment extends MainFragment implements View.OnClickListener, TextWatcher, GetFriendTask.IFriendReceivedListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, GetUserListTask.IGetUser {
    /**
     * Default until onViewCreated replaces it with the saved preference; Name_by shows list,
     * Group_by shows list_expandable.
     */
    private StaticValues.SortMode sortMode = StaticValues.SortMode.Name_by;
    private IndexableListView list;
    private AnimatedExpandableListView list_expandable;
    private EditText et_search;
    private View view_search;
    /**
     * Registered in onViewCreated, then unregistered and cleared in onDestroyView, so it lives
     * only as long as the view.
     */
    private FriendSyncReceiver friendSyncReceiver;
    /**
     * Last known fix, read once per view creation; when it is null, refresh sends no coordinates
     * and no ordering expression.
     */
    private Location currentLocation;

    /**
     * Takes no arguments, so the bundle stays empty.
     */
    public static LocationUserFragment newInstance() {
        LocationUserFragment fragment = new LocationUserFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the flat and the expandable list live in this layout; sortMode or an active search
        // decides which one is visible.
        View view = inflater.inflate(R.layout.fragment_friend, container, false);

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        list = (IndexableListView) view.findViewById(android.R.id.list);
        list.setFastScrollEnabled(true);
        list_expandable = (AnimatedExpandableListView) view.findViewById(R.id.list_expandable);
        list_expandable.setFastScrollEnabled(true);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before refresh() so the first load's callback already knows which list to show.
        sortMode = MainApplication.mPreferOptions.getFriendListSortMode();

        currentLocation = GpsUtil.getLastKnownLocation(getContext());

        refresh();

        MainApplication.mPreferOptions.initPushItem();

        // The sync runs when no sync was recorded for this user id or the flag is false, so a
        // different user signing in on the same device syncs again.
        if (MainApplication.mUser != null && (MainApplication.mPreferOptions.getFirstFriendSyncId() != MainApplication.mUser.getId()
                || !MainApplication.mPreferOptions.getFirstFriendSync())) {
            syncContacts();
        }

        // The receiver is registered on the activity so FriendSyncService broadcasts reach this
        // fragment; onDestroyView must undo this registration.
        friendSyncReceiver = new FriendSyncReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticValues.FRIEND_SYNC_RECEIVE);
        getActivity().registerReceiver(friendSyncReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // The null checks keep a second call, or a call after detaching, from unregistering twice.
        if (friendSyncReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(friendSyncReceiver);
            friendSyncReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Only starts the service and shows a notice; the outcome arrives later as a
     * FRIEND_SYNC_RECEIVE broadcast handled by FriendSyncReceiver.
     */
    public void syncContacts() {
        ToastUtil.show(getContext(), getString(R.string.during_sync_friend_msg));
        FriendSyncService.startService(getContext());
    }

    @Override
    public void refresh() {
        // The query asks only for rows with del_fl "N" and user_st "R".
        User user = new User();
        user.setDel_fl("N");
        user.setUser_st("R");

        // Without a signed-in user whose chatting location id is above zero, nothing is loaded and
        // the lists keep their previous contents.
        if (MainApplication.mUser != null && MainApplication.mUser.getChattinglocation_id() > 0) {
            user.setChattinglocation_id(MainApplication.mUser.getChattinglocation_id());

            if (MainApplication.mUser != null)
                user.setUser_id(MainApplication.mUser.getId());
            else {
                startActivity(new Intent(getActivity(), LogoActivity.class));
                getActivity().finish();
                return;
            }

            // Own entry first, then ordered by distance from the current location
            String ordersQuery = "";
            // Without a location, neither coordinates nor an ordering expression are set.
            if (currentLocation != null) {
                user.setLatitude(currentLocation.getLatitude());
                user.setLongitude(currentLocation.getLongitude());

                // The acos term is the spherical law of cosines angle between each row's
                // coordinates and the current fix, scaled to a distance. Negating it and sorting
                // DESC orders rows by rising distance: distances 2 and 5 become -2 and -5, and
                // DESC puts -2, the nearer row, first. Ties fall back to nickname order.
                ordersQuery = "(CASE WHEN A.id = " + MainApplication.mUser.getId() + " THEN 1 ELSE 2 END), -(((acos(sin((A.latitude * pi()/180)) * sin(( " + currentLocation.getLatitude() + " * pi()/180)) + cos((A.latitude * pi()/180)) * cos(( " + currentLocation.getLatitude() + " * pi()/180)) * cos(((A.longitude - " + currentLocation.getLongitude() + " )* pi()/180))))*180/pi())*60*1.1515 * 1.609344) DESC, A.nickname ASC";
            }

            // The result comes back on onGetUser through the IGetUser callback.
            GetUserListTask task = new GetUserListTask(getContext(), user, ordersQuery, this);
            task.execute();
        }
    }

    @Override
    public void onGetUser(ArrayList<User> results) {
        // The task may finish after the fragment is detached, and without a context the adapters
        // cannot be built.
        if (getContext() == null) return;

        // Overwrites the app-wide friend list on every load, even with a null or empty result.
        MainApplication.friendList = results;

        if (results != null && results.size() > 0) {
            // The flat adapter is set in both modes because a search always filters and shows this
            // list.
            LocationUserAdapter adapter = new LocationUserAdapter(getContext(), results);
            list.setAdapter(adapter);

            if (sortMode == StaticValues.SortMode.Name_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
            } else if (sortMode == StaticValues.SortMode.Group_by) {
                // Groups are built from the same results, so both views hold the same users.
                ArrayList<Group> groupList = SortUtil.convertGroupBy(getContext(), results);

                FriendGroupByAdapter groupAdapter = new FriendGroupByAdapter(getContext(), groupList);
                list_expandable.setAdapter(groupAdapter);

                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);


                // Restores the saved expansion: each stored id expands the first group with that
                // id, without animation, and ids with no matching group are ignored.
                ArrayList<Long> expandIds = MainApplication.mPreferOptions.getGroupExpandFriend();
                for (int i = 0; i < expandIds.size(); i++) {
                    for (int j = 0; j < groupList.size(); j++) {
                        if (expandIds.get(i).longValue() == groupList.get(j).getId()) {
                            list_expandable.expandGroup(j, false);
                            break;
                        }
                    }
                }
            }
        } else {
            // An empty result clears the flat list and gives the expandable list an empty group
            // adapter, so stale groups disappear too.
            list.setAdapter(null);
            list_expandable.setAdapter(new FriendGroupByAdapter(getContext(), new ArrayList<Group>()));
        }

        // Listeners are attached after the restore loop, so on the first load the expandGroup
        // calls above do not reach saveGroupExpand.
        list_expandable.setOnGroupCollapseListener(this);
        list_expandable.setOnGroupExpandListener(this);
    }

    /**
     * Handles friend-task results the same way as onGetUser, except that an empty result leaves
     * the expandable list's adapter as it was.
     */
    @Override
    public void OnFriendReceived(ArrayList<User> results) {
        if (getContext() == null) return;

        MainApplication.friendList = results;

        if (results != null && results.size() > 0) {
            LocationUserAdapter adapter = new LocationUserAdapter(getContext(), results);
            list.setAdapter(adapter);

            if (sortMode == StaticValues.SortMode.Name_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
            } else if (sortMode == StaticValues.SortMode.Group_by) {
                ArrayList<Group> groupList = SortUtil.convertGroupBy(getContext(), results);

                FriendGroupByAdapter groupAdapter = new FriendGroupByAdapter(getContext(), groupList);
                list_expandable.setAdapter(groupAdapter);

                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);


                ArrayList<Long> expandIds = MainApplication.mPreferOptions.getGroupExpandFriend();
                for (int i = 0; i < expandIds.size(); i++) {
                    for (int j = 0; j < groupList.size(); j++) {
                        if (expandIds.get(i).longValue() == groupList.get(j).getId()) {
                            list_expandable.expandGroup(j, false);
                            break;
                        }
                    }
                }
            }
        } else {
            list.setAdapter(null);
        }

        list_expandable.setOnGroupCollapseListener(this);
        list_expandable.setOnGroupExpandListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Until the first load sets an adapter, typed text is not applied; it takes effect only on
        // a later change.
        if (list.getAdapter() != null) {
            String name = et_search.getText().toString();
            ((LocationUserAdapter) list.getAdapter()).setSearchText(name);

            // Rechecks which list is visible, since the search text may have just become empty or
            // non-empty.
            initSortMode();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * A non-empty search always shows the flat list, because only LocationUserAdapter filters by
     * text; an empty search returns to the current sort mode's view. Setting the subtitle requires
     * the host to be an AppCompatActivity with a support action bar.
     */
    public void initSortMode() {
        if ("".equals(et_search.getText().toString())) {
            if (sortMode == StaticValues.SortMode.Name_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);

                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.name_order);
            } else if (sortMode == StaticValues.SortMode.Group_by) {
                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);

                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.group_by);
            }
        } else {
            list.setVisibility(View.VISIBLE);
            list_expandable.setVisibility(View.GONE);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.search);
        }
    }

    /**
     * Does nothing until a load has set the flat adapter; otherwise it hands the adapter's current
     * items to FriendMultipleActivity.
     */
    public void goEdit() {
        if (list.getAdapter() != null) {
            Intent intent = new Intent(getContext(), FriendMultipleActivity.class);
            intent.putExtra("items", ((LocationUserAdapter) list.getAdapter()).getItems());
            // Started through the activity, so the GO_FRIEND_MULTIPLE result goes to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, StaticValues.GO_FRIEND_MULTIPLE);
        }
    }

    /**
     * Returns a new empty list when no load has set the adapter yet.
     */
    public ArrayList<User> getItemList() {
        ArrayList<User> results = new ArrayList<User>();
        if (list.getAdapter() != null) {
            results = ((LocationUserAdapter) list.getAdapter()).getItems();
        }

        return results;
    }

    /**
     * Saves the mode and updates visibility at once, then reloads, because the group adapter is
     * built only when data arrives in Group_by mode.
     */
    public void setSortMode(StaticValues.SortMode mode) {
        sortMode = mode;

        MainApplication.mPreferOptions.setFriendListSortMode(mode);

        initSortMode();
        refresh();
    }

    /**
     * Both expand and collapse rewrite the whole saved set rather than adding or removing a single
     * id.
     */
    @Override
    public void onGroupCollapse(int i) {
        saveGroupExpand();
    }

    @Override
    public void onGroupExpand(int i) {
        saveGroupExpand();
    }

    /**
     * Collects the ids of the expanded groups and replaces the stored list; when the adapter is
     * wrapped in a HeaderViewListAdapter it is unwrapped to reach the FriendGroupByAdapter.
     */
    private void saveGroupExpand() {
        if (list_expandable.getAdapter() != null) {
            Group item;
            ArrayList<Long> expandIds = new ArrayList<Long>();

            for (int i = 0; i < list_expandable.getCount(); i++) {
                if (list_expandable.isGroupExpanded(i)) {
                    if (list_expandable.getExpandableListAdapter() instanceof HeaderViewListAdapter)
                        item = ((FriendGroupByAdapter) ((HeaderViewListAdapter) list_expandable.getExpandableListAdapter()).getWrappedAdapter()).getGroup(i);
                    else
                        item = ((FriendGroupByAdapter) list_expandable.getExpandableListAdapter()).getGroup(i);

                    expandIds.add(item.getId());
                }
            }

            MainApplication.mPreferOptions.setGroupExpandFriend(expandIds);
        }
    }

    class FriendSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                RequestResult result = (RequestResult) intent.getSerializableExtra("result");

                if (result != null) {
                    // Status "0" counts as success; the result string is parsed as the number of
                    // friends added, and a non-numeric value throws NumberFormatException.
                    if ("0".equals(result.get_STATUS())) {
                        if (Integer.valueOf(result.get_RESULT()) > 0) {
                            ToastUtil.show(getContext(), getString(R.string.sync_contact_msg));

                            // Records this user as synced so onViewCreated does not start the sync
                            // again; when no friends are added, these settings are left unchanged
                            // and the next view creation retries.
                            MainApplication.mPreferOptions.setFirstFriendSyncId(MainApplication.mUser.getId());
                            MainApplication.mPreferOptions.setFirstFriendSync(true);

                            refresh();
                        } else {
                            ToastUtil.show(getContext(), getString(R.string.no_add_friend_msg));
                        }
                    } else {
                        ToastUtil.show(getContext(), getString(R.string.sync_contact_fail_msg));
                    }
                }
            }
        }
    }
}
