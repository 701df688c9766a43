package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddBlockMsgTask;
import com.evdezo.btalk.asyncTask.DelBlockMsgTask;
import com.evdezo.btalk.asyncTask.UpdateBlockMsgTask;
import com.evdezo.btalk.model.BlockMsg;
import com.evdezo.btalk.utils.ToastUtil;

/**
 * Adds a blocked word, or edits and deletes the "item" extra. The tasks set RESULT_OK and finish
 * this screen when the server accepts.
 */
public class AddBlockMsgActivity extends AppCompatActivity {

    private Context mContext;
    private BlockMsg item;
    private EditText et_block_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_block_msg);
        mContext = this;
        item = (BlockMsg) getIntent().getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.title_block_msg) + " " + getString(item == null ? R.string.add : R.string.modify));

        et_block_msg = (EditText) findViewById(R.id.et_block_msg);
        if (item != null)
            et_block_msg.setText(item.getBlock_msg());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(item != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                String text = et_block_msg.getText().toString();
                if ("".equals(text.trim())) {
                    et_block_msg.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.block_msg_empty_msg));
                    return true;
                }
                BlockMsg blockMsg = new BlockMsg();
                blockMsg.setBlock_msg(text);
                if (item == null) {
                    new AddBlockMsgTask(mContext, blockMsg).execute();
                } else {
                    blockMsg.setId(item.getId());
                    new UpdateBlockMsgTask(mContext, blockMsg).execute();
                }
                break;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DelBlockMsgTask(mContext, item, null).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
