/*
 * Shows the store menu items the current user has bought. onCreateView binds an empty
 * MyBuyStoreMenuAdapter, refresh() runs GetMyBuyStoreMenuTask with a status filter, and
 * onGetMyBuyStoreMenu replaces the adapter's contents with the result.
 */
package com.evdezo.btalk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.adapter.MyBuyStoreMenuAdapter;
import com.evdezo.btalk.asyncTask.GetMyBuyStoreMenuTask;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class MyBuyStoreMenuFragment extends MainFragment implements View.OnClickListener, GetMyBuyStoreMenuTask.IGetMyBuyStoreMenu {
    private ListView list;
    private MyBuyStoreMenuAdapter adapter;
    private EditText et_search;
    private View view_search;

    public static MyBuyStoreMenuFragment newInstance() {
        MyBuyStoreMenuFragment fragment = new MyBuyStoreMenuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the store layout, with its search row hidden below.
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        et_search = (EditText) view.findViewById(R.id.et_search);
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        view_search.setVisibility(View.GONE);
        list = (ListView) view.findViewById(android.R.id.list);

        // Created empty here so the callback can always clear and refill the same adapter.
        adapter = new MyBuyStoreMenuAdapter(getContext(), new ArrayList<UserStoreMenu>());
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        UserStoreMenu item = new UserStoreMenu();
        // The status filter goes in as one pre-formatted string of quoted, comma-separated values,
        // so each value must keep its quotes.
        item.setStoremenu_st_in("'S', 'U'");

        GetMyBuyStoreMenuTask task = new GetMyBuyStoreMenuTask(getContext(), item, this);
        task.execute();
    }

    @Override
    public void onGetMyBuyStoreMenu(ArrayList<UserStoreMenu> results) {
        // Clearing first keeps a repeated refresh from duplicating rows; a null or empty result
        // leaves the list empty.
        adapter.clear();
        if (results != null && results.size() > 0) {
            adapter.addAll(results);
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
