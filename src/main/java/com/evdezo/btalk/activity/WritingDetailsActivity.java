package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.CommentAdapter;
import com.evdezo.btalk.adapter.ImageAdapter;
import com.evdezo.btalk.asyncTask.AddWritingTask;
import com.evdezo.btalk.asyncTask.DelWritingTask;
import com.evdezo.btalk.asyncTask.GetWritingAttatchTask;
import com.evdezo.btalk.asyncTask.GetWritingListTask;
import com.evdezo.btalk.asyncTask.UpdateWritingApprovalTask;
import com.evdezo.btalk.asyncTask.UpdateWritingReadTask;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.myUtils.ListViewUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.ReceiverReferenceMemberPagerAdapter;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 글 상세: the writing of the "item" extra, read again by its id, with its images, attachments,
 * places, receivers/referencers/grantors and comments. A receiver confirms reading (at once when no
 * confirmation is asked), a grantor approves or rejects, the writer deletes or modifies, anyone
 * forwards or comments ("isWritingComment" opens at the comment box). The changed item goes back
 * as "item" with RESULT_OK.
 */
public class WritingDetailsActivity extends AppCompatActivity implements View.OnClickListener,
        GetWritingListTask.IWritingReceivedListener, GetWritingAttatchTask.IWritingAttachReceivedListener,
        UpdateWritingReadTask.OnRequestWritingReadListener, UpdateWritingApprovalTask.OnRequestWritingApprovalListener,
        DelWritingTask.OnRequestDelWritingListener, AddWritingTask.IAddWritingListener {
    private Writing item;
    private TextView tv_user_nm, tv_created_time, tv_content;
    private LinearLayout view_image_list, view_file_list, view_location_list;
    private ViewPager vp_member;
    private ListView lv_comment;
    private View btn_confirm_read, view_approval;
    private EditText et_comment;
    private boolean approvalChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        item = (Writing) getIntent().getSerializableExtra("item");

        tv_user_nm = (TextView) findViewById(R.id.tv_user_nm);
        tv_created_time = (TextView) findViewById(R.id.tv_created_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        view_image_list = (LinearLayout) findViewById(R.id.view_image_list);
        view_file_list = (LinearLayout) findViewById(R.id.view_file_list);
        view_location_list = (LinearLayout) findViewById(R.id.view_location_list);
        vp_member = (ViewPager) findViewById(R.id.vp_member);
        lv_comment = (ListView) findViewById(R.id.lv_comment);
        btn_confirm_read = findViewById(R.id.btn_confirm_read);
        btn_confirm_read.setOnClickListener(this);
        view_approval = findViewById(R.id.view_approval);
        findViewById(R.id.btn_approve).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
        et_comment = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.btn_send_comment).setOnClickListener(this);

        if (getIntent().getBooleanExtra("isWritingComment", false)) {
            et_comment.requestFocus();
            KeyboardUtil.show(this, et_comment);
        }
        refresh();
    }

    private void refresh() {
        SearchWriting search = new SearchWriting();
        search.setDel_fl("N");
        search.setId(item.getId());
        search.setRead_user_id(MainApplication.mUser.getId());
        new GetWritingListTask(this, search, this).execute();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> list) {
        if (list == null || list.isEmpty()) {
            ToastUtil.show(this, getString(R.string.no_writing_msg));
            finish();
            return;
        }
        item = list.get(0);
        if (approvalChanged) setResult(RESULT_OK, new Intent().putExtra("item", item));
        getSupportActionBar().setTitle(item.getGroup_nm());
        tv_user_nm.setText(item.getUser_nm() + " " + item.getRank_nm());
        tv_created_time.setText(item.getCreated_time_format());
        tv_content.setText(item.getContent());
        new EmoticonUtil(this).setEmoticon(tv_content);

        view_image_list.removeAllViews();
        if (!"".equals(item.getImage_paths())) {
            ImageAdapter images = new ImageAdapter(this, Arrays.asList(item.getImage_paths().split(",")));
            for (int i = 0; i < images.getCount(); i++) view_image_list.addView(images.getView(i, null, view_image_list));
        }
        vp_member.setAdapter(new ReceiverReferenceMemberPagerAdapter(getSupportFragmentManager(), this, item));

        boolean unread = !"Y".equals(item.getRead_fl());
        if (unread && !"Y".equals(item.getReceiver_confirm_fl())) new UpdateWritingReadTask(this, item.getId(), this).execute();
        btn_confirm_read.setVisibility(unread && "Y".equals(item.getReceiver_confirm_fl()) ? View.VISIBLE : View.GONE);
        view_approval.setVisibility("W".equals(item.getUser_approval_st()) ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();

        SearchWriting attach = new SearchWriting();
        attach.setId(item.getId());
        new GetWritingAttatchTask(this, attach, this).execute();
        refreshComments();
    }

    private void refreshComments() {
        SearchWriting search = new SearchWriting();
        search.setDel_fl("N");
        search.setParent_id(item.getId());
        search.setRead_user_id(MainApplication.mUser.getId());
        new GetWritingListTask(this, search, new GetWritingListTask.IWritingReceivedListener() {
            @Override
            public void OnWritingReceived(ArrayList<Writing> list) {
                if (list == null) return;
                lv_comment.setAdapter(new CommentAdapter(WritingDetailsActivity.this, list));
                ListViewUtil.setHeightListView(lv_comment);
            }
        }, "id asc").execute();
    }

    @Override
    public void OnWritingAttachReceived(HashMap attatch) {
        view_file_list.removeAllViews();
        view_location_list.removeAllViews();
        if (attatch == null) return;
        for (File f : (ArrayList<File>) attatch.get("fileList")) addLine(view_file_list, f.getOriginal_file_nm());
        for (Location l : (ArrayList<Location>) attatch.get("locationList")) addLine(view_location_list, l.getAddress());
    }

    private void addLine(LinearLayout layout, String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setPadding(0, 8, 0, 8);
        layout.addView(tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_read:
                new UpdateWritingReadTask(this, item.getId(), this).execute();
                break;
            case R.id.btn_approve:
                new UpdateWritingApprovalTask(this, item.getId(), "Y", this).execute();
                break;
            case R.id.btn_reject:
                new UpdateWritingApprovalTask(this, item.getId(), "N", this).execute();
                break;
            case R.id.btn_send_comment:
                String content = et_comment.getText().toString();
                if ("".equals(content.trim())) {
                    ToastUtil.show(this, getString(R.string.input_content_msg));
                    return;
                }
                Writing comment = new Writing();
                comment.setGroup_id(item.getGroup_id());
                comment.setParent_id(item.getId());
                comment.setWriting_type(1);
                comment.setContent(content);
                comment.setReceiver_confirm_fl("N");
                new AddWritingTask(this, comment, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Location>(), this).execute();
                break;
        }
    }

    @Override
    public void onAddWriting(RequestResult result) {
        if (result == null || !"0".equals(result.get_STATUS())) {
            ToastUtil.show(this, getString(R.string.add_fail_msg));
            return;
        }
        et_comment.setText("");
        KeyboardUtil.hide(this);
        refreshComments();
    }

    @Override
    public void onResultWritingRead(RequestResult result) {
        if (result == null || !"0".equals(result.get_STATUS())) return;
        item.setRead_fl("Y");
        btn_confirm_read.setVisibility(View.GONE);
        setResult(RESULT_OK, new Intent().putExtra("item", item));
    }

    @Override
    public void onResultWritingApproval(RequestResult result, String approval_st) {
        if (result == null || !"0".equals(result.get_STATUS())) return;
        approvalChanged = true;
        setResult(RESULT_OK, new Intent().putExtra("item", item));
        refresh();
    }

    @Override
    public void onResultDelWriting(RequestResult result) {
        if (result == null || !"0".equals(result.get_STATUS())) return;
        item.setDel_fl("Y");
        setResult(RESULT_OK, new Intent().putExtra("item", item));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_writing_details, menu);
        boolean mine = item.getUser_id() == MainApplication.mUser.getId();
        menu.findItem(R.id.action_modify).setVisible(mine);
        menu.findItem(R.id.action_delete).setVisible(mine);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Group group = new Group();
        group.setId(item.getGroup_id());
        group.setGroup_nm(item.getGroup_nm());
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_deliver:
                startActivity(new Intent(this, AddWritingActivity.class).putExtra("deliveryItem", item).putExtra("group", group));
                return true;
            case R.id.action_modify:
                startActivityForResult(new Intent(this, AddWritingActivity.class).putExtra("item", item).putExtra("group", group), StaticValues.GO_ADD_WRITING);
                return true;
            case R.id.action_delete:
                new DelWritingTask(this, item.getId(), this).execute();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_ADD_WRITING && resultCode == RESULT_OK) refresh();
    }
}
