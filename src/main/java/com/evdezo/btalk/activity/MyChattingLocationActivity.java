package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.MyChattingLocationAdapter;
import com.evdezo.btalk.asyncTask.ChangeChattingLocationTask;
import com.evdezo.btalk.asyncTask.GetMyChattingLocationTask;
import com.evdezo.btalk.dialog.ChattingLocationDialog;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * The chatting locations I have joined; typing filters them, a tap makes one my current location
 * and restarts the program in it (as ChattingLocationDialog does). The menu opens
 * ChattingLocationDialog to enter a chatting location of where the phone is now, or leave the current one.
 */
public class MyChattingLocationActivity extends AppCompatActivity implements TextWatcher, AdapterView.OnItemClickListener,
        GetMyChattingLocationTask.IGetMyChattingLocation, ChangeChattingLocationTask.IChangeChattingLocation {
    private ListView list;
    private EditText et_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chatting_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_chatting_location);

        list = (ListView) findViewById(android.R.id.list);
        list.setOnItemClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        ChattingLocation search = new ChattingLocation();
        search.setUser_id(MainApplication.mUser.getId());
        new GetMyChattingLocationTask(this, search, this).execute();
    }

    @Override
    public void onGetMyChattingLocation(ArrayList<ChattingLocation> chattingLocations) {
        if (chattingLocations != null) {
            MyChattingLocationAdapter adapter = new MyChattingLocationAdapter(this, chattingLocations);
            adapter.setSearchText(et_search.getText().toString());
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChattingLocation item = (ChattingLocation) parent.getItemAtPosition(position);
        if (item.getChattinglocation_id() == MainApplication.mUser.getChattinglocation_id()) {
            ToastUtil.show(this, "현재 채팅 지역 입니다.");
            return;
        }
        new ChangeChattingLocationTask(this, item.getChattinglocation_id(), this).execute();
    }

    @Override
    public void onChangeChattingLocation(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(this, "채팅 지역이 변경 되었습니다.");
            Intent intent = new Intent(this, LogoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.show(this, "채팅 지역 변경에 실패 하였습니다.");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            ((MyChattingLocationAdapter) list.getAdapter()).setSearchText(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_chatting_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_chatting_location) {
            new ChattingLocationDialog(this, null).show(getSupportFragmentManager(), "chatting_location");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
