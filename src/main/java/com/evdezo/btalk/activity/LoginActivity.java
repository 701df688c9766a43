package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evdezo.btalk.MainActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.dialog.ChattingLocationDialog;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.EncryptUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 로그인 화면: 아이디(또는 전화번호)와 비밀번호, 자동 로그인, 회원가입
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginAppTask.ILoginAppListener {
    private Context mContext;
    private EditText et_user_id, et_password;
    private CheckBox cb_auto_login;
    /** 다음 화면으로 넘길 푸시 항목 */
    private Object pushItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pushItem = getIntent().getSerializableExtra("pushItem");

        et_user_id = (EditText) findViewById(R.id.et_user_id);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_join).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String id = et_user_id.getText().toString().trim();
                String pw = et_password.getText().toString();
                if ("".equals(id)) {
                    ToastUtil.show(mContext, getString(R.string.input_id_msg));
                    return;
                }
                if ("".equals(pw)) {
                    ToastUtil.show(mContext, getString(R.string.input_password_msg));
                    return;
                }
                User user = new User();
                // 숫자만 있으면 전화번호로 로그인
                if (id.matches("[0-9-]+")) {
                    user.setPhone(id.replace("-", ""));
                } else {
                    user.setUserId(id);
                }
                try {
                    user.setUser_pw(EncryptUtil.getEncMD5(pw));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                user.setAutoLogin(cb_auto_login.isChecked());
                new LoginAppTask(mContext, user, this).execute();
                break;
            case R.id.btn_join:
                startActivityForResult(new Intent(mContext, JoinActivity.class), StaticValues.GO_JOIN_APP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 가입 후 로그인까지 마치면 가입 화면이 LogoActivity 를 연다
        if (requestCode == StaticValues.GO_JOIN_APP && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onLoginApp(ArrayList<User> users, User user) {
        if (users == null || users.size() == 0) {
            ToastUtil.show(mContext, getString(R.string.fail_login_msg));
        } else if ("S".equals(users.get(0).getUser_st())) {
            ToastUtil.show(mContext, getString(R.string.wait_join_msg));
        } else if ("P".equals(users.get(0).getUser_st())) {
            ToastUtil.show(mContext, getString(R.string.postpone_join_msg));
        } else {
            User loginUser = users.get(0);
            MainApplication.mUser = loginUser;
            if (user.isAutoLogin()) {
                MainApplication.mPreferOptions.setUser(loginUser);
            }
            if (loginUser.getUser_gb() == 1) {
                MainApplication.mPreferOptions.setUserGb1(loginUser);
            } else {
                MainApplication.mPreferOptions.setUserGb2(loginUser);
            }
            if (loginUser.getChattinglocation_id() > 0) {
                Intent intent = new Intent(mContext, MainActivity.class);
                if (pushItem != null) {
                    intent.putExtra("pushItem", (Serializable) pushItem);
                }
                startActivity(intent);
                finish();
            } else {
                new ChattingLocationDialog(mContext, null).show(getSupportFragmentManager(), "chatting_location");
            }
        }
    }
}
