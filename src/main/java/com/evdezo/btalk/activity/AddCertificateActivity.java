package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddCertificateTask;
import com.evdezo.btalk.asyncTask.UpdateCertificateTask;
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.CropImageUtil;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Requests push-alarm permission with a certificate image, attached files and a message, or
 * requests again for the rejected "item" extra. Finishes with RESULT_OK once the server accepts.
 */
public class AddCertificateActivity extends AppCompatActivity implements View.OnClickListener, CropImageUtil.ICropImageListener,
        AddCertificateTask.IAddCertificate, UpdateCertificateTask.IUpdateCertificate {

    private static final int GO_SELECT_FILE = 9;

    private Context mContext;
    private Certificate item;
    private CropImageUtil cropImageUtil;
    private ImageView iv_certificate_img;
    private TextView tv_file;
    private EditText et_certificate_msg;
    private String certificate_img = "";
    private ArrayList<String> filePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_certificate);
        mContext = this;
        item = (Certificate) getIntent().getSerializableExtra("item");
        cropImageUtil = new CropImageUtil(mContext, this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(item == null ? R.string.request_certificate : R.string.re_request_certificate);

        iv_certificate_img = (ImageView) findViewById(R.id.iv_certificate_img);
        iv_certificate_img.setOnClickListener(this);
        tv_file = (TextView) findViewById(R.id.tv_file);
        tv_file.setOnClickListener(this);
        et_certificate_msg = (EditText) findViewById(R.id.et_certificate_msg);
        if (item != null)
            et_certificate_msg.setText(item.getCertificate_msg());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_certificate_img:
                cropImageUtil.showPhotoOneDialog();
                break;
            case R.id.tv_file:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, GO_SELECT_FILE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GO_SELECT_FILE) {
            if (resultCode != RESULT_OK || data == null || data.getData() == null)
                return;
            try {
                String path = FileUtil.getPath(mContext, data.getData());
                if (path != null)
                    filePaths.add(path);
            } catch (Exception e) {
                ToastUtil.show(mContext, getString(R.string.file_fail_msg));
            }
            StringBuilder names = new StringBuilder();
            for (String p : filePaths)
                names.append(names.length() > 0 ? ", " : "").append(new File(p).getName());
            tv_file.setText(names.toString());
        } else {
            cropImageUtil.activityResult(0, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCropImage(String saveFileName, Bitmap bitmap) {
        iv_certificate_img.setImageBitmap(bitmap);
        certificate_img = bitmap == null || saveFileName == null ? "" : saveFileName;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                if (item == null && "".equals(certificate_img)) {
                    ToastUtil.show(mContext, getString(R.string.certificate_img_empty_msg));
                    return true;
                }
                String msg = et_certificate_msg.getText().toString();
                if (item == null)
                    new AddCertificateTask(mContext, certificate_img, filePaths, msg, this).execute();
                else
                    new UpdateCertificateTask(mContext, item.getId(), certificate_img, filePaths, msg, this).execute();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onAddCertificate(RequestResult result) {
        onUpdateCertificate(result);
    }

    @Override
    public void onUpdateCertificate(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.request_success_msg));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(mContext, result != null && result.get_RESULT() != null ? result.get_RESULT() : getString(R.string.request_fail_msg));
        }
    }
}
