package com.evdezo.btalk.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.DelUserTask;
import com.evdezo.btalk.asyncTask.UpdateUserTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.myUtils.UserUtil;
import com.evdezo.btalk.utils.EncryptUtil;
import com.evdezo.btalk.utils.ToastUtil;

/**
 * 회원(user_gb 2) 프로필 설정: extra "item" (mUser 의 복사본). 저장하면 RESULT_OK.
 */
public class ProfileSettingActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        DatePickerDialog.OnDateSetListener, UpdateUserTask.IUpdateUser, DelUserTask.IDelCompleteListener {
    private static final int PICK_PROFILE_IMG = 101, PICK_BG_IMG = 102;
    private Context mContext;
    private User user;
    private ImageView iv_profile, iv_bg;
    private EditText et_nickname, et_msg, et_user_nm, et_password, et_password_confirm;
    private Button btn_birthday;
    private RadioGroup rg_lunar_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = (User) getIntent().getSerializableExtra("item");

        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_msg = (EditText) findViewById(R.id.et_msg);
        et_user_nm = (EditText) findViewById(R.id.et_user_nm);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        btn_birthday = (Button) findViewById(R.id.btn_birthday);
        rg_lunar_fl = (RadioGroup) findViewById(R.id.rg_lunar_fl);
        for (View v : new View[]{iv_profile, iv_bg, btn_birthday, findViewById(R.id.btn_save), findViewById(R.id.btn_withdraw)}) {
            v.setOnClickListener(this);
        }
        iv_profile.setOnLongClickListener(this);
        iv_bg.setOnLongClickListener(this);

        ImageLoader imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + user.getProfile_img()), iv_profile);
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + user.getBg_img()), iv_bg);
        et_nickname.setText(user.getNickname());
        et_msg.setText(user.getMsg());
        et_user_nm.setText(user.getUser_nm());
        if (user.getBirthday_ymd() != null && !"".equals(user.getBirthday_ymd())) {
            btn_birthday.setText(user.getBirthday_ymd());
        }
        rg_lunar_fl.check("Y".equals(user.getLunar_fl()) ? R.id.rb_lunar_y : R.id.rb_lunar_n);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile:
            case R.id.iv_bg:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, v.getId() == R.id.iv_profile ? PICK_PROFILE_IMG : PICK_BG_IMG);
                break;
            case R.id.btn_birthday:
                String b = user.getBirthday_ymd();
                boolean set = b != null && b.matches("\\d{8}");
                new DatePickerDialog(mContext, this, set ? Integer.parseInt(b.substring(0, 4)) : 1990,
                        set ? Integer.parseInt(b.substring(4, 6)) - 1 : 0, set ? Integer.parseInt(b.substring(6)) : 1).show();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_withdraw:
                new AlertDialog.Builder(mContext).setMessage(R.string.withdraw_q)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.withdraw, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelUserTask(mContext, user, ProfileSettingActivity.this).execute();
                            }
                        }).show();
                break;
        }
    }

    /** 길게 누르면 사진을 지운다 */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.iv_profile) {
            user.setUpload_profile_img("del");
        } else {
            user.setUpload_bg_img("del");
        }
        ((ImageView) v).setImageResource(R.drawable.no_profile);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try {
            String path = FileUtil.getPath(mContext, data.getData());
            if (requestCode == PICK_PROFILE_IMG) {
                user.setUpload_profile_img(path);
                iv_profile.setImageURI(data.getData());
            } else if (requestCode == PICK_BG_IMG) {
                user.setUpload_bg_img(path);
                iv_bg.setImageURI(data.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        user.setBirthday_ymd(String.format("%04d%02d%02d", year, month + 1, dayOfMonth));
        btn_birthday.setText(user.getBirthday_ymd());
    }

    private void save() {
        String nickname = et_nickname.getText().toString().trim();
        if ("".equals(nickname)) {
            ToastUtil.show(mContext, getString(R.string.input_name_msg));
            return;
        }
        String pw = et_password.getText().toString();
        if (!pw.equals(et_password_confirm.getText().toString())) {
            ToastUtil.show(mContext, getString(R.string.no_match_password_msg));
            return;
        }
        user.setNickname(nickname);
        user.setMsg(et_msg.getText().toString());
        user.setUser_nm(et_user_nm.getText().toString());
        user.setLunar_fl(rg_lunar_fl.getCheckedRadioButtonId() == R.id.rb_lunar_y ? "Y" : "N");
        // 복사본은 저장된 비밀번호 해시를 갖고 있으므로 새 비밀번호가 없으면 비워서 보내지 않는다
        user.setUser_pw("");
        if (!"".equals(pw)) {
            try {
                user.setUser_pw(EncryptUtil.getEncMD5(pw));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new UpdateUserTask(mContext, user, this).execute();
    }

    @Override
    public void onUpdateUser(RequestResult requestResult, User result) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.update_success_msg));
            UserUtil.setSignedInUser(result);
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.update_fail_msg));
        }
    }

    @Override
    public void OnDelCompleted(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            MainApplication.mUser = null;
            MainApplication.mPreferOptions.setUser(null);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.del_fail_msg));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
