package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.BlockMsgAdapter;
import com.evdezo.btalk.asyncTask.GetBlockMsgTask;
import com.evdezo.btalk.model.BlockMsg;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * The signed-in user's blocked words. Add and a row open AddBlockMsgActivity (request 38); the row
 * menu deletes through BlockMsgAdapter, which calls refresh().
 */
public class BlockMsgActivity extends AppCompatActivity implements View.OnClickListener, GetBlockMsgTask.IGetBlockMsg {

    private Context mContext;
    private BlockMsgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_msg);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_block_msg);

        adapter = new BlockMsgAdapter(mContext, new ArrayList<BlockMsg>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(this);
        refresh();
    }

    public void refresh() {
        new GetBlockMsgTask(mContext, this).execute();
    }

    @Override
    public void onGetBlockMsg(ArrayList<BlockMsg> result) {
        adapter.clear();
        if (result != null)
            adapter.addAll(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                startActivityForResult(new Intent(mContext, AddBlockMsgActivity.class), StaticValues.GO_ADD_BLOCK_MSG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_ADD_BLOCK_MSG && resultCode == RESULT_OK)
            refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
