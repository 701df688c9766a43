/*
 * Shows a user's store menus as a checkable, searchable list and returns the checked ones to the
 * caller as the "checkList" result. onCreate reads the user, the earlier selection and the
 * isPossibleDel flag, then refresh() requests the menus through GetStoreMenuTask. onGetStoreMenu
 * checks each menu whose id matches the earlier selection and puts the list in a
 * SelectMenuAdapter, which then holds the rows, search text and check state. Completing with
 * nothing checked is refused unless isPossibleDel is set.
 */
package com.evdezo.btalk.activity;

import android.app.Activity;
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
import com.evdezo.btalk.adapter.SelectFriendAdapter;
import com.evdezo.btalk.adapter.SelectMenuAdapter;
import com.evdezo.btalk.asyncTask.GetStoreMenuTask;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class SelectStoreMenuActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnTouchListener, GetStoreMenuTask.IGetStoreMenu {

    /**
     * context
     */
    private Context mContext;

    /**
     * SwipeRefreshLayout
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * EditText : 검색
     */
    private EditText et_search;

    /**
     * ListView
     */
    private ListView list;

    /**
     * CheckBox : 전체선택
     */
    private AppCompatCheckBox cb_check_all;

    /**
     * View : CheckBox
     */
    private View view_checkbox;

    /**
     * Button : 선택한 메뉴
     */
    private AppCompatButton btn_seleted_member;

    /**
     * TextView : 메뉴 개수
     */
    private TextView tv_member_count;

    /**
     * TextView : 선택한 메뉴 개수
     */
    private TextView tv_seleted_count;

    /**
     * Earlier selection from the "checkList" extra; only its ids are used, to pre-check fetched
     * menus, and it may be null.
     */
    private ArrayList<StoreMenu> checkList;

    /**
     * Owner whose menus are fetched; replaced by the "user" extra in onCreate.
     */
    private User user = new User();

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

        user = (User) intent.getSerializableExtra("user");
        checkList = (ArrayList<StoreMenu>) intent.getSerializableExtra("checkList");
        isPossibleDel = intent.getBooleanExtra("isPossibleDel", false);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        /* SwipeRefreshLayout */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is off; the spinner is only shown from refresh().
        swipeRefreshLayout.setEnabled(false);

        view_checkbox = findViewById(R.id.view_checkbox);
        view_checkbox.setOnClickListener(this);

        cb_check_all = (AppCompatCheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);

        list = (ListView) findViewById(android.R.id.list);
        // Touching the list hides the keyboard through onTouch.
        list.setOnTouchListener(this);

        btn_seleted_member = (AppCompatButton) findViewById(R.id.btn_seleted_member);
        btn_seleted_member.setOnClickListener(this);

        tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        tv_seleted_count = (TextView) findViewById(R.id.tv_seleted_count);

        KeyboardUtil.show(mContext, et_search);

        // Unlike the location screen, no adapter is set before the fetch, so the list has none
        // until onGetStoreMenu runs.
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 메뉴목록 갱신
     */
    public void refresh() {
        // Clearing the search first means the new list is shown unfiltered.
        et_search.setText("");

        // The request carries del_fl "N" and the user's id as its query fields.
        StoreMenu request = new StoreMenu();
        request.setDel_fl("N");
        request.setUser_id(user.getId());

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        new GetStoreMenuTask(mContext, request, this).execute();
    }

    @Override
    public void onGetStoreMenu(ArrayList<StoreMenu> list) {
        // Pre-checking compares every menu with every earlier pick, e.g. 20 menus and 5 picks make
        // 100 id comparisons; a null checkList leaves all menus unchecked.
        if (list != null && list.size() > 0) {
            // Menus passed in "checkList" start checked.
            for (StoreMenu menu : list)
                for (int i = 0; checkList != null && i < checkList.size(); i++)
                    if (checkList.get(i).getId() == menu.getId()) menu.setCheck(true);
            SelectMenuAdapter adapter = new SelectMenuAdapter(mContext, list);
            // Reapplies any search text typed while the fetch was running.
            adapter.setSearchText(et_search.getText().toString());
            this.list.setAdapter(adapter);

        } else {
            // An empty or null result removes the adapter, so checkAll and onTextChanged return
            // early and getCheckList gives an empty list.
            this.list.setAdapter(null);
        }

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reuses the friend-selection menu and hides its two sort actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_friend, menu);

        menu.findItem(R.id.action_name_by).setVisible(false);
        menu.findItem(R.id.action_group_by).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            /* 홈버튼 */
            case android.R.id.home:
                finish();
                break;

            case R.id.action_complete:

                ArrayList<StoreMenu> checkList = getCheckList();
                // E.g. no rows checked and isPossibleDel false shows a toast and keeps the screen
                // open; with isPossibleDel true it returns an empty list.
                if((checkList != null && checkList.size() > 0) || isPossibleDel) {
                    Intent intent = new Intent();
                    intent.putExtra("checkList", checkList);

                    setResult(Activity.RESULT_OK, intent);
                    finish();

                } else {
                    ToastUtil.show(mContext, getString(R.string.no_selected_msg));
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // performClick toggles the checkbox and then triggers the cb_check_all branch with the
            // new state.
            case R.id.view_checkbox:
                cb_check_all.performClick();
                break;

            case R.id.cb_check_all:
                checkAll(cb_check_all.isChecked());
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the list still scroll and receive clicks.
        KeyboardUtil.hide(mContext, et_search);
        return false;
    }


    /**
     * Sends the text to the adapter as its filter, sets the subtitle to show that a search is
     * active, and shows the filtered row count.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(list.getAdapter() == null) return;

        /* 검색 글자 */
        String searchText = et_search.getText().toString();

        /* 리스트에 필터링할 글자 보냄 */
        ((SelectMenuAdapter) list.getAdapter()).setSearchText(searchText);

        if("".equals(searchText)) {
            getSupportActionBar().setSubtitle("");
        } else {
            getSupportActionBar().setSubtitle(R.string.search);
        }

        tv_member_count.setText(getString(R.string.friend_count, ((SelectMenuAdapter) list.getAdapter()).getCount()));

    }



    /**
     * 전체 선택 & 선택 해제
     * @param checked
     */
    public void checkAll(boolean checked) {
        // Nothing to check when the last fetch returned no menus.
        if (list.getAdapter() == null) return;
        if ("".equals(et_search.getText().toString())) {
            ((SelectMenuAdapter) list.getAdapter()).checkAll(checked);
        } else {
            ((SelectMenuAdapter) list.getAdapter()).checkAll(checked);
        }
    }

    /**
     * 선택된 개수 표시
     * @param count
     */
    public void checkList(int count, int allCount) {
        /* 선택한 개수 */
        if(count > 0) {
            tv_seleted_count.setText(String.valueOf(count));
            tv_seleted_count.setVisibility(View.VISIBLE);
        } else {
            tv_seleted_count.setText(String.valueOf(count));
            tv_seleted_count.setVisibility(View.GONE);
        }

        if ("".equals(et_search.getText().toString())) {
            // Check-all is on only when the ListView's row count equals the checked count.
            cb_check_all.setChecked(list.getCount() == count);

        } else {
            cb_check_all.setChecked(list.getCount() == count);

        }
    }

    /**
     * 선택한 멤버 삭제
     * @param user
     */
    public void deleteSeletedMember(User user) {
        if ("".equals(et_search.getText().toString())) {
            ((SelectFriendAdapter) list.getAdapter()).check(user, false);
        } else {
            ((SelectFriendAdapter) list.getAdapter()).check(user, false);
        }
    }

    /**
     * Returns an empty list rather than null when no adapter is set, so the complete action can
     * always put it in the result.
     */
    public ArrayList<StoreMenu> getCheckList() {
        ArrayList<StoreMenu> list = new ArrayList<StoreMenu>();

        if(this.list.getAdapter() != null) {
            list = ((SelectMenuAdapter) this.list.getAdapter()).getCheckItems();
        }

        return list;
    }
}
