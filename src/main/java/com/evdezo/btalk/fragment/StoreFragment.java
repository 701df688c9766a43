/*
 * Shows a list of stores of one category. The list is filtered by the arguments given to
 * newInstance and ordered by distance from the host activity's current location when one is known,
 * or by store name otherwise. onCreateView reads the arguments and attaches an empty adapter, and
 * onViewCreated then calls refresh. refresh builds a Store used as a query filter and starts a
 * GetStoreTask, whose list comes back through onGetStore into that same adapter.
 */
package com.evdezo.btalk.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.SearchFriendActivity;
import com.evdezo.btalk.activity.StorePagerActivity;
import com.evdezo.btalk.adapter.StoreAdapter_back;
import com.evdezo.btalk.asyncTask.GetStoreTask;
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class StoreFragment extends MainFragment implements View.OnClickListener, GetStoreTask.IGetStore {

    /**
     * isMy limits the query to the signed-in user's stores, while isAdmin is only handed to the
     * adapter.
     */
    private boolean isAdmin, isMy;
    /**
     * Category value sent as the store filter; it becomes 1 when the argument is absent.
     */
    private int store_gb;

    private StoreAdapter_back adapter;
    private EditText et_search;
    private View view_search;
    private ListView list;

    public StoreFragment() {
        super();
    }

    /**
     * The values are kept in the arguments bundle so they survive fragment re-creation; store_gb
     * goes in as a boxed Integer, which getInt still reads back.
     */
    public static StoreFragment newInstance(int store_gb, boolean isMy, boolean isAdmin) {
        StoreFragment fragment = new StoreFragment();

        Bundle args = new Bundle();
        args.putSerializable("store_gb", store_gb);
        args.putBoolean("isMy", isMy);
        args.putBoolean("isAdmin", isAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        store_gb = getArguments().getInt("store_gb", 1);
        isMy = getArguments().getBoolean("isMy", false);
        isAdmin = getArguments().getBoolean("isAdmin", false);

        et_search = view.findViewById(R.id.et_search);
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        view_search.setVisibility(View.GONE); //일단 막기

        list = view.findViewById(android.R.id.list);

        // Starts empty so the list already has an adapter when the first asynchronous result
        // arrives.
        adapter = new StoreAdapter_back(getContext(), new ArrayList<Store>(), isAdmin);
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

        // A fresh filter object on every refresh means no filter from an earlier call carries
        // over.
        Store s = new Store();
        s.setDel_fl("N");
        s.setStore_gb(store_gb);
        // With no signed-in user, isMy has no effect and every store of the category is requested.
        if (isMy && MainApplication.mUser != null) {
            s.setUser_id(MainApplication.mUser.getId());
        }

        // A location id of zero or below is treated as unset and left out of the filter.
        if (MainApplication.mUser != null && MainApplication.mUser.getChattinglocation_id() > 0) {
            s.setChattinglocation_id(String.valueOf(MainApplication.mUser.getChattinglocation_id()));
        }

        String orderby = "";
        //위치 기반
        if (getActivity() != null && ((StorePagerActivity) getActivity()).getCurrentLocation() != null) {

            Location l = ((StorePagerActivity) getActivity()).getCurrentLocation();

            s.setStore_latitude(l.getLatitude());
            s.setStore_longitude(l.getLongitude());

            // Great-circle distance by the law of cosines: acos gives the arc in radians, times
            // 180/pi gives degrees, times 60 nautical miles, times 1.1515 statute miles, times
            // 1.609344 kilometres. Negating and sorting DESC puts the nearest first, e.g. stores
            // at 2 km and 5 km give -2 and -5, and -2 comes first.
            orderby = "-(((acos(sin((" +
                    "A.store_latitude * pi()/180)) * sin((" +
                    " " + l.getLatitude() + " * pi()/180)) + cos((" +
                    "A.store_latitude * pi()/180)) * cos((" +
                    " " + l.getLatitude() + " * pi()/180)) * cos(((" +
                    "A.store_longitude - " + l.getLongitude() + " )* pi()/180))))*180/pi())*60*1.1515 * 1.609344) DESC";
        } else {
            orderby = "A.store_nm ASC";
        }

        s.setOrderBy(orderby);
        new GetStoreTask(getContext(), s, this).execute();
    }

    @Override
    public void onGetStore(ArrayList<Store> result) {
        // Cleared first so each result replaces the list rather than appending; a null or empty
        // result leaves it empty.
        adapter.clear();
        if (result != null && result.size() > 0) {
            adapter.addAll(result);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.view_search:
                startActivity(new Intent(getContext(), SearchFriendActivity.class));
                break;

            default:
                break;
        }
    }
}
