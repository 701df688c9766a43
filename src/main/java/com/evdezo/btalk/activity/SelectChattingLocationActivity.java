/*
 * Shows one user's chatting locations and lets the user tick several, then returns the ticked ones
 * to the caller. The user id comes from the intent, and zero or less falls back to the id of
 * MainApplication.mUser. A comma-separated checkId extra names the ids to tick in advance. refresh
 * starts GetMyChattingLocationTask, whose callback ticks the matching rows and installs a
 * SelectChattingLocationMultipleAdapter. The confirm menu item returns the adapter's checked items
 * as "checkList" with RESULT_OK.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectChattingLocationMultipleAdapter;
import com.evdezo.btalk.asyncTask.GetMyChattingLocationTask;
import com.evdezo.btalk.asyncTask.GetUserListTask;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.KeyboardUtil;

import java.util.ArrayList;

public class SelectChattingLocationActivity extends AppCompatActivity implements View.OnClickListener, GetUserListTask.IGetUser, SwipeRefreshLayout.OnRefreshListener, TextWatcher, ListView.OnTouchListener, GetMyChattingLocationTask.IGetMyChattingLocation {
    private Context mContext;

    private View view_search;
    private EditText et_search;

    private ListView list;

    /**
     * Zero or less means the current application user; refresh resolves this on every load.
     */
    private long user_id;
    /**
     * Comma-separated ids to tick in advance; null or "" ticks nothing.
     */
    private String checkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chatting_location);

        mContext = this;

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the current application user.
        user_id = intent.getLongExtra("user_id", 0l);
        checkId = intent.getStringExtra("checkId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        view_search = findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        list = (ListView) findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        et_search.setText("");

        User obj = new User();
        obj.setDel_fl("N");

        // When MainApplication.mUser is null, no load starts at all, even if an explicit user_id
        // was passed, and the list keeps whatever adapter it had.
        if(MainApplication.mUser != null) {
            ChattingLocation chattingLocation = new ChattingLocation();

            // Example: user_id 0 loads the current user's locations, while 42 loads those of user
            // 42.
            if(user_id <= 0) {
                chattingLocation.setUser_id(MainApplication.mUser.getId());
            } else {
                chattingLocation.setUser_id(user_id);
            }

            GetMyChattingLocationTask task = new GetMyChattingLocationTask(mContext, chattingLocation, this);
            task.execute();
        }
    }

    @Override
    public void onGetMyChattingLocation(ArrayList<ChattingLocation> myChattingLocationList) {
        if (myChattingLocationList != null && myChattingLocationList.size() > 0) {
            // Example: "3,7" ticks the rows with ids 3 and 7. split drops trailing empty strings,
            // so "3,7," behaves the same. An inner blank or non-numeric token, as in "3,,7", makes
            // Long.valueOf throw NumberFormatException. The string is re-split only once, but each
            // token is parsed again for every row.
            if(checkId != null && !checkId.equals("")) {
                String[] ids = checkId.split(",");

                for(int i = 0 ; i < myChattingLocationList.size() ; i++) {
                    for(int j = 0 ; j < ids.length ; j++) {
                        if(myChattingLocationList.get(i).getChattinglocation_id() == Long.valueOf(ids[j])) {
                            myChattingLocationList.get(i).setCheck(true);
                        }
                    }
                }
            }

            SelectChattingLocationMultipleAdapter adapter = new SelectChattingLocationMultipleAdapter(mContext, myChattingLocationList);
            list.setAdapter(adapter);
        } else {
            // A null or empty result removes the adapter, so confirm then returns an empty list.
            list.setAdapter(null);
        }
    }

    @Override
    public void onGetUser(ArrayList<User> list) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);

        // The shared admin menu is reused, with its delete item hidden on this screen.
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                // Both branches finish with RESULT_OK, and without an adapter an empty list is
                // sent so the caller always finds a "checkList" extra.
                if(list.getAdapter() != null) {
                    ArrayList<ChattingLocation> list = ((SelectChattingLocationMultipleAdapter) this.list.getAdapter()).getCheckItems();

                    Intent intent = new Intent();
                    intent.putExtra("checkList", list);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("checkList", new ArrayList<ChattingLocation>());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a RESULT_OK for request codes 13 or 14 reloads the list; any other result is
        // ignored apart from the superclass call.
        switch (requestCode) {
            case 13:
            case 14:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Hides the keyboard on any list touch, and returns false so the ListView still scrolls
        // and handles taps.
        KeyboardUtil.hide(mContext, et_search);
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
