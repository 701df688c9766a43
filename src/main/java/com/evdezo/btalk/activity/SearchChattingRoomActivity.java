package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.ChattingRoomAdapter;
import com.evdezo.btalk.model.ChattingRoom;

import java.util.ArrayList;

/**
 * Searches the loaded room list (MainApplication.chattingRoomList) by title and member names.
 */
public class SearchChattingRoomActivity extends AppCompatActivity implements TextWatcher {
    private EditText et_search;
    private ChattingRoomAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chatting_room);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.search_chatting_room);

        ArrayList<ChattingRoom> rooms = MainApplication.chattingRoomList == null
                ? new ArrayList<ChattingRoom>() : new ArrayList<ChattingRoom>(MainApplication.chattingRoomList);
        adapter = new ChattingRoomAdapter(this, rooms);
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        adapter.setSearchText(et_search.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
