package com.evdezo.btalk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddWritingTask;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 공지 작성/수정: the "item" extra is the notice to modify (id set) or a new one of its group_id;
 * it is saved as a writing of type 2.
 */
public class AddNoticeActivity extends AppCompatActivity {
    private Writing item;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        item = (Writing) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(item.getId() > 0 ? R.string.modify_notice : R.string.add_notice);
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setText(item.getContent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_send, Menu.NONE, R.string.send_writing).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                if ("".equals(et_content.getText().toString().trim())) {
                    ToastUtil.show(this, getString(R.string.input_content_msg));
                    return true;
                }
                Writing notice = new Writing();
                notice.setId(item.getId());
                notice.setGroup_id(item.getGroup_id());
                notice.setWriting_type(2);
                notice.setContent(et_content.getText().toString());
                notice.setReceiver_confirm_fl("N");
                new AddWritingTask(this, notice, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Location>()).execute();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
