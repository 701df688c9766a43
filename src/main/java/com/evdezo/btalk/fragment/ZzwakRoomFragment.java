/*
 * Lists the rooms returned by GetZzwakRoomTask and filters them as text is typed into the search
 * field. It reloads the list whenever a matching broadcast arrives while the view exists. refresh
 * starts the task, and onGetZzwakRoom installs a new adapter for each result. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, so it lives only as long as the
 * fragment's view. Touching the list hides the soft keyboard.
 */
package com.evdezo.btalk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.SearchChattingRoomActivity;
import com.evdezo.btalk.adapter.ChattingRoomAdapter;
import com.evdezo.btalk.asyncTask.GetZzwakRoomTask;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

/**
 * 쪽 대화방 리스트
 */

public class ZzwakRoomFragment extends MainFragment implements View.OnClickListener, TextWatcher, View.OnTouchListener
        , GetZzwakRoomTask.IGetZzwakRoomListener {

    /**
     * Non-null only between registration and unregistration; onDestroyView relies on that to
     * unregister at most once.
     */
    private ChattingMsgReceiver chattingMsgReceiver;


    private ListView list;
    private EditText et_search;
    private View view_search;

    public ZzwakRoomFragment() {
        super();
    }

    /**
     * No arguments are read, so the bundle stays empty.
     */
    public static ZzwakRoomFragment newInstance() {
        ZzwakRoomFragment fragment = new ZzwakRoomFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting_room, container, false);

        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        et_search = view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        list = view.findViewById(android.R.id.list);
        // Touches on the list are used only to hide the keyboard.
        list.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts before the receiver exists, so broadcasts arriving in between are
        // not seen.
        refresh();

        //chatting msg
        chattingMsgReceiver = new ChattingMsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StaticValues.READ_CHATTING_MSG_RECEIVE);
        // Registered on the activity, so it must be unregistered against that same activity, as
        // onDestroyView does.
        getActivity().registerReceiver(chattingMsgReceiver, intentFilter);

    }

    @Override
    public void onDestroyView() {
        if (chattingMsgReceiver != null) {
            // Nulled so a repeated call does not unregister twice, which Android rejects with an
            // IllegalArgumentException.
            getActivity().unregisterReceiver(chattingMsgReceiver);
            chattingMsgReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Only the deletion flag is set as a filter.
        ChattingRoom c = new ChattingRoom();
        c.setDel_fl("N");

        new GetZzwakRoomTask(getContext(), c, this).execute();
    }

    @Override
    public void onGetZzwakRoom(ArrayList<ChattingRoom> result) {

        if (result != null && result.size() > 0) {
            // Each result builds a new adapter, so filter text held by the previous adapter is not
            // carried over.
            ChattingRoomAdapter adapter = new ChattingRoomAdapter(getContext(), result, 2);
            list.setAdapter(adapter);
        } else {
            // A null or empty result clears the list, after which onTextChanged finds no adapter
            // and does nothing.
            list.setAdapter(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_search:
                Intent intent = new Intent(getContext(), SearchChattingRoomActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Text typed before any adapter exists is not applied until the next change after a result
        // arrives.
        if (list.getAdapter() != null) {
            ((ChattingRoomAdapter) list.getAdapter()).setSearchText(et_search.getText().toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        KeyboardUtil.hide(getContext());
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles item
        // clicks.
        return false;
    }

    /**
     * 채팅 메세지 후 이 프래그먼트가 올라와 있다면 -> 채팅방 리스트를 새로고침해야
     */

    class ChattingMsgReceiver extends BroadcastReceiver {

        /**
         * Reloads only for message types 51, 52 and 53; other types or a missing room are ignored.
         * Because the receiver was registered without a handler, refresh runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(StaticValues.READ_CHATTING_MSG_RECEIVE)) {
                ChattingRoom chattingRoom = (ChattingRoom) intent.getSerializableExtra("chattingRoom");
                if (chattingRoom != null && (chattingRoom.getMsg_type() == 51
                        || chattingRoom.getMsg_type() == 52
                        || chattingRoom.getMsg_type() == 53)) {
                    //새로고침
                    refresh();
                }
            }
        }
    }
}
