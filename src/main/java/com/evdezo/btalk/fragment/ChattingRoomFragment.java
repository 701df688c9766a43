/*
 * Shows the user's chat rooms, either as a flat list in order of recency or as expandable groups,
 * and filters the flat list as the user types in the search box. refresh() starts
 * GetChattingRoomTask, and the task reports back through onGetChattingRoom(), which fills both
 * lists and chooses which one is visible. A broadcast receiver, registered in onViewCreated() and
 * unregistered in onDestroyView(), reruns refresh() whenever a chat message arrives. The groups
 * the user has expanded are saved to preferences whenever one opens or closes, and they are opened
 * again on the next load.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evdezo.btalk.MainActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.SearchChattingRoomActivity;
import com.evdezo.btalk.adapter.ChattingRoomAdapter;
import com.evdezo.btalk.adapter.ChattingRoomGroupByAdapter;
import com.evdezo.btalk.asyncTask.GetChattingRoomTask;
import com.evdezo.btalk.asyncTask.UpdateUnreadMsgCntTask;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.myUtils.SortUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.AnimatedExpandableListView;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

/**
 * 채팅방 클래스
 */
public class ChattingRoomFragment extends MainFragment implements View.OnClickListener, GetChattingRoomTask.IGetChattingRoomListener, TextWatcher, View.OnTouchListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    private View view_search;
    private EditText et_search;

    private ListView list;
    private AnimatedExpandableListView list_expandable;
    /**
     * The default applies only until onViewCreated() reads the saved choice from preferences.
     */
    private StaticValues.SortMode sortMode = StaticValues.SortMode.Lastest_by;

    private ChattingMsgReceiver chattingMsgReceiver;

    public static ChattingRoomFragment newInstance() {
        ChattingRoomFragment fragment = new ChattingRoomFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting_room, container, false);

        // 초기화
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        // 리스트뷰 초기화
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);
        list_expandable = (AnimatedExpandableListView) view.findViewById(R.id.list_expandable);
        list_expandable.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved sort mode must be set before refresh(), because onGetChattingRoom() reads it
        // to decide which list to fill.
        sortMode = MainApplication.mPreferOptions.getChattingRoomListSortMode();
        refresh();

        // 푸시로 전달된 채팅 메시지가 있으면 해당 채팅방 열기
        Object pushItem = ((MainActivity) getActivity()).getPushItem();
        // The instanceof test also rejects null, so this branch runs only for a pending
        // ChattingMsg from a push notification.
        if (pushItem != null && pushItem instanceof ChattingMsg) {
            ChattingMsg pItem = (ChattingMsg) pushItem;
            ChattingRoom item = new ChattingRoom();
            item.setRoom_type(pItem.getRoom_type());
            item.setId(pItem.getChatting_room_id());
            item.setMember_nm(pItem.getMember_nm());
            item.setMember_nms(pItem.getMember_nms());
            item.setMember_cnt(pItem.getMember_cnt());
            item.setChattinglocation_id(pItem.getChattinglocation_id());
            // The member id arrives as a string, so it is parsed only when it is present and
            // non-empty; otherwise the room keeps no member id.
            if (pItem.getMember_id() != null && !pItem.getMember_id().equals("")) {
                item.setMember_id(Long.valueOf(pItem.getMember_id()));
            }

            Intent intent = new Intent(getContext(), ChattingActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
            ((MainActivity) getActivity()).setPushItem(null);
        }

        // FILTER를 통해 Intent를 받을 리시버 등록
        chattingMsgReceiver = new ChattingMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StaticValues.CHATTING_MSG_RECEIVE);
        // If the fragment is detached, no receiver is registered; onDestroyView() then gets the
        // IllegalArgumentException that Android throws for an unregistered receiver and ignores
        // it.
        if (getActivity() != null) {
            getActivity().registerReceiver(chattingMsgReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        if (chattingMsgReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(chattingMsgReceiver);
            } catch (IllegalArgumentException e) {
            }
            chattingMsgReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // The query asks for rooms not marked deleted ("N") in the logged-in user's chat location,
        // so MainApplication.mUser must be set before this runs.
        ChattingRoom room = new ChattingRoom();
        room.setDel_fl("N");
        room.setChattinglocation_id(MainApplication.mUser.getChattinglocation_id());
        new GetChattingRoomTask(getContext(), room, this).execute();
    }

    /**
     * 채팅방 받아오기 결과 리스너
     *
     * @param chattingRoomList
     */
    @Override
    public void onGetChattingRoom(ArrayList<ChattingRoom> chattingRoomList) {
        // The raw result is also published application-wide, whichever mode is shown.
        MainApplication.chattingRoomList = chattingRoomList;

        // A null or empty result clears the flat list and gives the expandable list an empty
        // adapter.
        if (chattingRoomList != null && chattingRoomList.size() > 0) {
            if (sortMode == StaticValues.SortMode.Lastest_by) {
                try {
                    ChattingRoomAdapter adapter = new ChattingRoomAdapter(getContext(), chattingRoomList);
                    list.setAdapter(adapter);
                    list.setVisibility(View.VISIBLE);
                    list_expandable.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            } else if (sortMode == StaticValues.SortMode.Group_by) {
                ArrayList<Group> listGroup = SortUtil.convertChattingRoomGroupBy(getContext(), chattingRoomList);
                ChattingRoomGroupByAdapter adapter = new ChattingRoomGroupByAdapter(getContext(), listGroup);
                list_expandable.setAdapter(adapter);
                // The flat list gets an adapter in group mode too, so onTextChanged() can filter
                // it and initSortMode() can switch to it while the user is searching.
                list.setAdapter(new ChattingRoomAdapter(getContext(), chattingRoomList));
                list.setVisibility(View.GONE);
                list_expandable.setVisibility(View.VISIBLE);

                // This reopens each group whose id was saved by saveGroupExpand(). For example,
                // with saved ids [7] and groups with ids [3, 7], group position 1 is expanded
                // without animation.
                ArrayList<Long> ids = MainApplication.mPreferOptions.getGroupExpandChattingRoom();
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
            list.setAdapter(null);
            list_expandable.setAdapter(new ChattingRoomGroupByAdapter(getContext(), new ArrayList<Group>()));
        }

        // 읽지 않은 메시지 카운트 갱신
        new UpdateUnreadMsgCntTask(getContext(), null).execute();

        // The collapse and expand listeners are attached only after the restore loop above. On the
        // first load, the restore therefore runs before any listener is set.
        list_expandable.setOnGroupCollapseListener(this);
        list_expandable.setOnGroupExpandListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchChattingRoomActivity.class));
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no adapter, after an empty load, typing has no effect. Otherwise the flat adapter
        // filters by the current text, and initSortMode() brings that list into view.
        if (list.getAdapter() != null) {
            String search = et_search.getText().toString();
            ((ChattingRoomAdapter) list.getAdapter()).setSearchText(search);
            initSortMode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 키보드 내림
        KeyboardUtil.hide(getContext());

        // Returning false lets the list still handle the touch for scrolling and item clicks after
        // the keyboard is hidden.
        return false;
    }

    /**
     * 초기화
     */
    public void initSortMode() {
        // Any non-empty search text shows the flat, filtered list with the search subtitle,
        // whatever the mode. Clearing the text goes back to the list and subtitle for the current
        // mode. Because it casts the host activity to AppCompatActivity, it needs a support action
        // bar.
        if ("".equals(et_search.getText().toString())) {
            if (sortMode == StaticValues.SortMode.Lastest_by) {
                list.setVisibility(View.VISIBLE);
                list_expandable.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.lastest_by);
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
     * 리스트 정렬기준 설정
     *
     * @param mode
     */
    public void setSortMode(StaticValues.SortMode mode) {
        sortMode = mode;
        MainApplication.mPreferOptions.setChattingRoomListSortMode(mode);
        // The visibility switches at once, and refresh() then reloads the data into the newly
        // chosen layout.
        initSortMode();
        refresh();
    }

    /**
     * Broadcast receiver
     */
    class ChattingMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only broadcasts that carry a "chattingMsg" extra cause the whole room list to
                // reload.
                ChattingMsg item = (ChattingMsg) intent.getSerializableExtra("chattingMsg");
                if (item != null) {
                    refresh();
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
        // This rebuilds the full set of expanded group ids from the list's current state, so it
        // replaces the saved set rather than adding to it. When the adapter is wrapped in a
        // HeaderViewListAdapter, it is unwrapped to reach the group adapter.
        if (list_expandable.getAdapter() != null) {
            ArrayList<Long> ids = new ArrayList<>();

            for (int idx = 0; idx < list_expandable.getCount(); idx++) {
                if (list_expandable.isGroupExpanded(idx)) {
                    Group group = null;
                    if (list_expandable.getExpandableListAdapter() instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) list_expandable.getExpandableListAdapter();
                        ChattingRoomGroupByAdapter adapter = (ChattingRoomGroupByAdapter) headerAdapter.getWrappedAdapter();
                        group = adapter.getGroup(idx);
                    } else {
                        ChattingRoomGroupByAdapter adapter = (ChattingRoomGroupByAdapter) list_expandable.getExpandableListAdapter();
                        group = adapter.getGroup(idx);
                    }
                    ids.add(group.getId());
                }
            }
            MainApplication.mPreferOptions.setGroupExpandChattingRoom(ids);
        }
    }
}
