package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.CertificateManagementAdapter;
import com.evdezo.btalk.asyncTask.GetCertificateTask;
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * Every user's push-alarm request, for an administrator. The row menu approves, rejects or resets
 * through CertificateManagementAdapter; a row opens CertificateActivity (request 63).
 */
public class CertificateManagementActivity extends AppCompatActivity implements GetCertificateTask.IGetCertificate {

    private Context mContext;
    private CertificateManagementAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_msg);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.title_certificate_management);

        adapter = new CertificateManagementAdapter(mContext, new ArrayList<Certificate>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.btn_add).setVisibility(android.view.View.GONE);
        refresh();
    }

    public void refresh() {
        Certificate where = new Certificate();
        where.setUser_id(-1);
        new GetCertificateTask(mContext, where, this).execute();
    }

    @Override
    public void onGetCertificate(ArrayList<Certificate> array) {
        adapter.clear();
        if (array != null)
            adapter.addAll(array);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_CERTIFICATE && resultCode == RESULT_OK)
            refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
