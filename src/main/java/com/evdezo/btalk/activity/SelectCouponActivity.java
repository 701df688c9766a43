/*
 * Lists coupons for one store menu and lets the user check them, then returns the checked coupons
 * to the caller. onCreate takes the StoreMenu, an earlier checkList and isPossibleDel from the
 * intent. refresh builds a Coupon filter from the store menu and starts GetMyBuyCouponTask, whose
 * callback installs a SelectCouponAdapter or clears the list. Search text is passed to the adapter
 * to filter rows. The complete menu item returns the checked coupons, and refuses an empty
 * selection unless isPossibleDel is set.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectCouponAdapter;
import com.evdezo.btalk.adapter.SelectFriendAdapter;
import com.evdezo.btalk.adapter.SelectMenuAdapter;
import com.evdezo.btalk.asyncTask.GetMyBuyCouponTask;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class SelectCouponActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, ListView.OnTouchListener, GetMyBuyCouponTask.IGetMyBuyCoupon {
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView list;
    private ArrayList<Coupon> checkList;

    private EditText et_search;
    private View view_checkbox;
    private AppCompatCheckBox cb_check_all;
    private TextView tv_seleted_count;
    private TextView tv_member_count;
    private AppCompatButton btn_seleted_member;

    /**
     * Replaced in onCreate by the "storeMenu" extra, which is null when the extra is missing.
     */
    private StoreMenu storeMenu = new StoreMenu();
    /**
     * When true, complete may return an empty selection instead of showing a toast.
     */
    private boolean isPossibleDel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store_menu);

        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // refresh reads storeMenu's id and user_id without a null check, so callers must pass this
        // extra or the first refresh throws.
        storeMenu = (StoreMenu) intent.getSerializableExtra("storeMenu");
        checkList = (ArrayList<Coupon>) intent.getSerializableExtra("checkList");
        isPossibleDel = intent.getBooleanExtra("isPossibleDel", false);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is off; the layout only shows the spinner during loads that refresh
        // starts.
        swipeRefreshLayout.setEnabled(false);

        view_checkbox = findViewById(R.id.view_checkbox);
        view_checkbox.setOnClickListener(this);
        cb_check_all = (AppCompatCheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        // The check-all row is hidden, so selection on this screen happens row by row.
        view_checkbox.setVisibility(View.GONE);

        list = (ListView) findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        btn_seleted_member = (AppCompatButton) findViewById(R.id.btn_seleted_member);
        btn_seleted_member.setOnClickListener(this);

        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        tv_seleted_count = (TextView) findViewById(R.id.tv_seleted_count);

        KeyboardUtil.show(mContext, et_search);

        // The subtitle shows the menu name, and onTextChanged restores it when the search box is
        // emptied.
        if(storeMenu != null) {
            getSupportActionBar().setSubtitle(storeMenu.getMenu_nm());
        }

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        // Also fires onTextChanged, which only acts once an adapter exists.
        et_search.setText("");

        // Query object: only rows with del_fl "N" and coupon_st "S" are requested, for this menu's
        // id (sent as a string) and the store menu's user_id.
        Coupon obj = new Coupon();
        obj.setDel_fl("N");
        obj.setStoremenu_id(String.valueOf(storeMenu.getId()));
        obj.setCoupon_st("S");
        obj.setUser_id(storeMenu.getUser_id());

        // The spinner start is posted before the task starts, so it is already queued when the
        // result arrives.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        GetMyBuyCouponTask task = new GetMyBuyCouponTask(mContext, obj, this);
        task.execute();
    }

    @Override
    public void onGetMyBuyCoupon(ArrayList<Coupon> myBuyCouponList) {
        if (myBuyCouponList != null && myBuyCouponList.size() > 0) {
            SelectCouponAdapter adapter = new SelectCouponAdapter(mContext, myBuyCouponList);
            // Text typed while the load was running is applied at once to the new adapter.
            adapter.setSearchText(et_search.getText().toString());
            list.setAdapter(adapter);
        } else {
            // A null or empty result removes the adapter, so getCheckList then returns an empty
            // list.
            list.setAdapter(null);
        }

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_friend, menu);

        MenuItem nameByItem = menu.findItem(R.id.action_name_by);
        nameByItem.setVisible(false);
        MenuItem groupByItem = menu.findItem(R.id.action_group_by);
        groupByItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_complete:
                ArrayList<Coupon> list = getCheckList();

                // && binds tighter than ||, so this reads (list non-empty) || isPossibleDel.
                // Example: with 0 checked and isPossibleDel true, an empty list is returned with
                // RESULT_OK; with 0 checked and false, a toast is shown and the screen stays open.
                if(list != null && list.size() > 0 || isPossibleDel) {
                    Intent intent = new Intent();
                    intent.putExtra("checkList", list);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                }
                break;
        }

        // Handled items still reach the superclass, whose return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_checkbox:
                // performClick toggles the box and then runs its listener, which lands in the
                // cb_check_all case with the new state.
                cb_check_all.performClick();
                break;
            case R.id.cb_check_all:
                boolean isChecked = cb_check_all.isChecked();
                checkAll(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        KeyboardUtil.hide(mContext, et_search);
        // Returning false lets the ListView keep handling scrolls and taps after the keyboard
        // hides.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Search changes are ignored while no adapter is installed.
        if(list.getAdapter() != null) {
            String searchText = et_search.getText().toString();

            SelectCouponAdapter adapter = (SelectCouponAdapter) list.getAdapter();
            adapter.setSearchText(searchText);

            // An empty search restores the menu name as the subtitle, or "" when no store menu was
            // passed.
            if ("".equals(searchText)) {
                getSupportActionBar().setSubtitle(storeMenu != null ? storeMenu.getMenu_nm() : "");
            } else {
                getSupportActionBar().setSubtitle(R.string.search);
            }

            // Read after setSearchText, so the count covers only the rows that pass the filter.
            int count2 = ((SelectCouponAdapter) list.getAdapter()).getCount();
            tv_member_count.setText(getString(R.string.friend_count, count2));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The search text makes no difference, because both branches call the adapter's checkAll. The
     * adapter must be set, since it is used without a null check.
     */
    public void checkAll(boolean checked) {
        String text = et_search.getText().toString();
        if("".equals(text)) {
            SelectCouponAdapter adapter = ((SelectCouponAdapter) list.getAdapter());
            adapter.checkAll(checked);
        } else {
            SelectCouponAdapter adapter = ((SelectCouponAdapter) list.getAdapter());
            adapter.checkAll(checked);
        }
    }

    /**
     * Syncs the badge and check-all box to a checked count. Example: 4 visible rows and 4 checked
     * turn check-all on, and 3 checked turn it off. list.getCount() counts only the rows shown
     * under the current filter.
     */
    public void checkList(int checkSize, int pos) {
        if(checkSize > 0) {
            tv_seleted_count.setText(String.valueOf(checkSize));
            tv_seleted_count.setVisibility(View.VISIBLE);
        } else {
            tv_seleted_count.setText(String.valueOf(checkSize));
            tv_seleted_count.setVisibility(View.GONE);
        }

        String text = et_search.getText().toString();
        if("".equals(text)) {
            if (list.getCount() == checkSize)
                cb_check_all.setChecked(true);
            else cb_check_all.setChecked(false);
        } else {
            if (list.getCount() == checkSize)
                cb_check_all.setChecked(true);
            else cb_check_all.setChecked(false);
        }
    }

    public void deleteSeletedMember(User user) {
        String text = et_search.getText().toString();
        if("".equals(text)) {
            ((SelectFriendAdapter) list.getAdapter()).check(user, false);
        } else {
            ((SelectFriendAdapter) list.getAdapter()).check(user, false);
        }
    }

    public ArrayList<Coupon> getCheckList() {
        // Starts empty so the result is never null, even when no adapter is set.
        ArrayList<Coupon> list = new ArrayList<>();
        if(this.list.getAdapter() != null) list = ((SelectCouponAdapter) this.list.getAdapter()).getCheckItems();
        return list;
    }

}
