/*
 * Shows the coupons the current user has bought. onCreateView binds an empty CouponAdapter,
 * refresh() runs GetMyBuyCouponTask with a del_fl "N" filter, and onGetMyBuyCoupon replaces the
 * adapter's contents with the result.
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
import com.evdezo.btalk.adapter.CouponAdapter;
import com.evdezo.btalk.asyncTask.GetMyBuyCouponTask;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

public class MyBuyCouponFragment extends MainFragment implements View.OnClickListener, GetMyBuyCouponTask.IGetMyBuyCoupon {
    private ListView list;
    private CouponAdapter adapter;
    private EditText et_search;
    private View view_search;

    public static MyBuyCouponFragment newInstance() {
        MyBuyCouponFragment fragment = new MyBuyCouponFragment();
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
        adapter = new CouponAdapter(getContext(), new ArrayList<Coupon>());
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
        Coupon item = new Coupon();
        // Only rows with del_fl "N" are requested.
        item.setDel_fl("N");

        GetMyBuyCouponTask task = new GetMyBuyCouponTask(getContext(), item, this);
        task.execute();
    }

    @Override
    public void onGetMyBuyCoupon(ArrayList<Coupon> results) {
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
