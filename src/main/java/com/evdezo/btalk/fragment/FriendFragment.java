/*
 * Shows the user's friends, either alphabetically in an indexed list or as expandable groups, and
 * filters the list as the user types. refresh() starts GetFriendsTask, and the task reports back
 * through onGetFriends(). A broadcast receiver listens for the result of a contact sync, which
 * runs the first time each user opens this screen; after a sync that adds friends, it reloads the
 * list. The groups the user has expanded are saved to preferences and opened again on each load.
 */
package com.evdezo.btalk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.evdezo.btalk.adapter.FriendsAdapter;
import com.evdezo.btalk.asyncTask.GetFriendsTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.service.FriendSyncService;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.AnimatedExpandableListView;
import com.evdezo.btalk.widget.IndexableListView;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

/**
 * 친구 프래그먼트
 */
public class FriendFragment extends MainFragment implements View.OnClickListener, TextWatcher, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, GetFriendsTask.IGetFriends {

    private View view_search;
    private EditText et_search;

    private IndexableListView list;
    private AnimatedExpandableListView list_expandable;
    private StaticValues.SortMode sortMode = StaticValues.SortMode.Name_by;

    private FriendSyncReceiver friendSyncReceiver;

    public static FriendFragment newInstance() {
        FriendFragment fragment = new FriendFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);

        // 초기화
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

        // The saved mode must be read before refresh(), because onGetFriends() uses it to choose a
        // layout.
        sortMode = MainApplication.mPreferOptions.getFriendListSortMode();
        refresh();

        MainApplication.mPreferOptions.initPushItem();

        // 친구 첫 동기화 여부 조회
        if (MainApplication.mUser != null
                && (MainApplication.mPreferOptions.getFirstFriendSyncId() != MainApplication.mUser.getId()
                || !MainApplication.mPreferOptions.getFirstFriendSync())) {
            syncContacts();
        }

        // FILTER를 통해 Intent를 받을 리시버 등록
        friendSyncReceiver = new FriendSyncReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticValues.FRIEND_SYNC_RECEIVE);
        // The receiver is registered for as long as the view exists and is unregistered in
        // onDestroyView().
        getActivity().registerReceiver(friendSyncReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        if (friendSyncReceiver != null) {
            getActivity().unregisterReceiver(friendSyncReceiver);
            friendSyncReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * 연락처 동기화
     */
    public void syncContacts() {
        // The sync runs in FriendSyncService, and its outcome comes back as a FRIEND_SYNC_RECEIVE
        // broadcast.
        ToastUtil.show(getContext(), getString(R.string.during_sync_friend_msg));
        FriendSyncService.startService(getContext());
    }

    @Override
    public void refresh() {
        User user = new User();
        // The query asks for friends not marked deleted ("N") with user status "R".
        user.setDel_fl("N");
        user.setUser_st("R");

        // With no logged-in user, this returns to LogoActivity and finishes the host activity.
        if (MainApplication.mUser == null) {
            startActivity(new Intent(getActivity(), LogoActivity.class));
            getActivity().finish();
        }

        // 친구정보 얻어오기
        new GetFriendsTask(getContext(), user, this).execute();
    }

    /**
     * 친구목록 결과
     *
     * @param friendList
     */
    @Override
    public void onGetFriends(ArrayList<User> friendList) {
        // A result that arrives after the fragment has detached is dropped, since adapters and
        // views need a context.
        if (getContext() == null) return;

        if (friendList != null && friendList.size() > 0) {
            // The flat list gets its adapter in both modes, so searching, goEdit() and
            // getItemList() have the data even while groups are shown.
            FriendsAdapter adapter = new FriendsAdapter(getContext(), friendList);
            list.setAdapter(adapter);
            if (sortMode == StaticValues.SortMode.Name_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
            } else if (sortMode == StaticValues.SortMode.Group_by) {
                ArrayList<Group> listGroup = SortUtil.convertGroupBy(getContext(), friendList);
                FriendGroupByAdapter adapterGroup = new FriendGroupByAdapter(getContext(), listGroup);
                list_expandable.setAdapter(adapterGroup);
                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);

                // Saved group ids are matched to group positions. For example, with saved ids [2]
                // and groups with ids [5, 2], group position 1 is expanded without animation.
                ArrayList<Long> ids = MainApplication.mPreferOptions.getGroupExpandFriend();
                for (int idx = 0; idx < ids.size(); idx++) {
                    for (int lIdx = 0; lIdx < listGroup.size(); lIdx++) {
                        if (ids.get(idx) == listGroup.get(lIdx).getId()) {
                            list_expandable.expandGroup(lIdx, false);
                            break;
                        }
                    }
                }
            }
        } else {
            // An empty or null result clears the flat list and shows it in place of the expandable
            // list, which keeps its old adapter but is hidden.
            list.setAdapter(null);
            list.setVisibility(View.VISIBLE);
            list_expandable.setVisibility(View.GONE);
        }
        // The listeners are set after the restore loop, so on the first load the restore runs
        // before either listener is attached.
        list_expandable.setOnGroupCollapseListener(this);
        list_expandable.setOnGroupExpandListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search view has no click action here; filtering happens through et_search.
            case R.id.view_search:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing does nothing until a non-empty result has given the flat list an adapter. After
        // that, the text filters FriendsAdapter, and initSortMode() shows the flat list.
        if (list.getAdapter() != null) {
            String search = et_search.getText().toString();
            ((FriendsAdapter) list.getAdapter()).setSearchText(search);
            initSortMode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 초기화
     */
    public void initSortMode() {
        // Non-empty search text always shows the flat list with the search subtitle. Empty text
        // shows the layout and subtitle for the current sort mode. The host activity must be an
        // AppCompatActivity with a support action bar.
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
     * 편집
     */
    public void goEdit() {
        if (list.getAdapter() != null) {
            Intent intent = new Intent(getContext(), FriendMultipleActivity.class);
            intent.putExtra("items", ((FriendsAdapter) list.getAdapter()).getItems());
            // Because it is started from the activity, the result goes to the host activity's
            // onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, StaticValues.GO_FRIEND_MULTIPLE);
        }
    }

    /**
     * 친구정보 가져오기
     *
     * @return
     */
    public ArrayList<User> getItemList() {
        // Returns an empty list, never null, when no friends have been loaded.
        ArrayList<User> items = new ArrayList<>();
        if (list.getAdapter() != null) {
            items = ((FriendsAdapter) list.getAdapter()).getItems();
        }
        return items;
    }

    /**
     * 리스트 정렬기준 설정
     *
     * @param mode
     */
    public void setSortMode(StaticValues.SortMode mode) {
        sortMode = mode;
        MainApplication.mPreferOptions.setFriendListSortMode(mode);
        // The layout switches at once, and refresh() then reloads the data for the new mode.
        initSortMode();
        refresh();
    }

    /**
     * Broadcast receiver
     */
    class FriendSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                RequestResult result = (RequestResult) intent.getSerializableExtra("result");
                if (result != null) {
                    // A "0" status counts as a completed sync, and _RESULT holds the number of
                    // friends added. A count above zero records this user as synced and reloads
                    // the list; a count of zero only shows a message. Any other status shows the
                    // failure message.
                    if ("0".equals(result.get_STATUS())) {
                        int resultInt = 0;
                        resultInt = Integer.valueOf(result.get_RESULT());

                        if (resultInt > 0) {
                            ToastUtil.show(getContext(), getString(R.string.sync_contact_msg));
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

    @Override
    public void onGroupCollapse(int groupPosition) {
        saveGroupExpand();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        saveGroupExpand();
    }

    /**
     * 열린 그룹 저장
     */
    private void saveGroupExpand() {
        // This rebuilds and saves the whole set of expanded group ids, unwrapping a
        // HeaderViewListAdapter when one surrounds the group adapter.
        if (list_expandable.getAdapter() != null) {
            ArrayList<Long> ids = new ArrayList<>();

            for (int idx = 0; idx < list_expandable.getCount(); idx++) {
                if (list_expandable.isGroupExpanded(idx)) {
                    Group group = null;
                    if (list_expandable.getExpandableListAdapter() instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) list_expandable.getExpandableListAdapter();
                        FriendGroupByAdapter adapter = (FriendGroupByAdapter) headerAdapter.getWrappedAdapter();
                        group = adapter.getGroup(idx);
                    } else {
                        FriendGroupByAdapter adapter = (FriendGroupByAdapter) list_expandable.getExpandableListAdapter();
                        group = adapter.getGroup(idx);
                    }
                    ids.add(group.getId());
                }
            }
            MainApplication.mPreferOptions.setGroupExpandFriend(ids);
        }
    }
}
