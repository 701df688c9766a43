package com.evdezo.btalk.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.WritingAdapter;
import com.evdezo.btalk.asyncTask.GetWritingListTask;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 글 검색: writings of the "group" extra (every group when null) by content and a date range
 * ("yyyy.MM.dd", empty for no bound).
 */
public class SearchWritingActivity extends AppCompatActivity implements View.OnClickListener, GetWritingListTask.IWritingReceivedListener {
    private Group group;
    private EditText et_content;
    private TextView tv_start_date, tv_end_date;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_writing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        group = (Group) getIntent().getSerializableExtra("group");
        if (group != null) getSupportActionBar().setSubtitle(group.getGroup_nm());

        et_content = (EditText) findViewById(R.id.et_content);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_start_date.setOnClickListener(this);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        tv_end_date.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            SearchWriting search = new SearchWriting();
            search.setDel_fl("N");
            search.setContent(et_content.getText().toString());
            search.setStart_date(tv_start_date.getText().toString());
            search.setEnd_date(tv_end_date.getText().toString());
            if (group != null) search.setGroup_id(group.getId());
            search.setRead_user_id(MainApplication.mUser.getId());
            new GetWritingListTask(this, search, this).execute();
            return;
        }
        final TextView date = (TextView) v;
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date.setText(String.format(Locale.US, "%04d.%02d.%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> result) {
        if (result != null) list.setAdapter(new WritingAdapter(this, result, group));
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
