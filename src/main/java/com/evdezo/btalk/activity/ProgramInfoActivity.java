package com.evdezo.btalk.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.GetPrograminfoTask;
import com.evdezo.btalk.model.Programinfo;

import java.util.ArrayList;

/**
 * 프로그램 정보: 설치된 버전과 서버의 최신 버전
 */
public class ProgramInfoActivity extends AppCompatActivity implements GetPrograminfoTask.IGetPrograminfoListener {
    private TextView tv_version_name, tv_last_version_name, tv_content;
    private Button btn_update;
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        tv_last_version_name = (TextView) findViewById(R.id.tv_last_version_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_update = (Button) findViewById(R.id.btn_update);

        try {
            tv_version_name.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        new GetPrograminfoTask(this, this).execute();
    }

    @Override
    public void onGetPrograminfo(ArrayList<Programinfo> programinfos) {
        if (programinfos == null || programinfos.size() == 0) {
            return;
        }
        final Programinfo last = programinfos.get(0);
        tv_last_version_name.setText(last.getVersion_name());
        tv_content.setText(last.getContent());
        // 설치된 버전이 낮고 받을 주소가 있으면 업데이트 버튼을 보인다
        boolean canUpdate = last.getVersion_code() > versionCode && last.getUpdate_url() != null && !"".equals(last.getUpdate_url());
        btn_update.setVisibility(canUpdate ? View.VISIBLE : View.GONE);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(last.getUpdate_url())));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
