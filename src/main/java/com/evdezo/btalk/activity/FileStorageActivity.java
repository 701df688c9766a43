package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.FileStorageDetailsAdapter;
import com.evdezo.btalk.asyncTask.GetFileTask;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Photo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 파일보관함: the files and images stored with the writings of the "group" extra; a tap downloads
 * and opens one.
 */
public class FileStorageActivity extends AppCompatActivity implements GetFileTask.IGetFile {
    protected Group group;
    protected AbsListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        group = (Group) getIntent().getSerializableExtra("group");
        getSupportActionBar().setSubtitle(group.getGroup_nm());
        list = (AbsListView) findViewById(android.R.id.list);
        refresh();
    }

    protected int layout() {
        return R.layout.activity_file_storage;
    }

    protected void refresh() {
        File where = new File();
        where.setDel_fl("N");
        where.setTb_nm("group");
        where.setTb_id(group.getId());
        new GetFileTask(this, where, this).execute();
    }

    /** The group's files as Photo rows (the same fields). */
    protected static ArrayList<Photo> photos(ArrayList<File> fileList) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(fileList), new TypeToken<ArrayList<Photo>>() {}.getType());
    }

    @Override
    public void onGetFile(ArrayList<File> fileList) {
        if (fileList != null) list.setAdapter(new FileStorageDetailsAdapter(this, photos(fileList)));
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
