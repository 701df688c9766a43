/*
 * Drives a sign-up form for two kinds of account, chosen by the rg_user_gb radio group: type 1
 * asks for a store name and store phone, and type 2 asks for a nickname and birthday. Text
 * watchers on the user ID and store phone fields start server lookups on each edit. Their
 * callbacks set the isValidateUserId and isValidateTelephone flags, which the join button checks
 * before it sends JoinUserTask. A separate phone lookup runs at start and on each type change, and
 * it only shows or hides a notice. After a successful join, type 1 gets a closing dialog, while
 * type 2 is logged in through LoginAppTask and sent to LogoActivity.
 */
package com.evdezo.btalk.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.JoinUserTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.asyncTask.ValidateTelephoneTask;
import com.evdezo.btalk.asyncTask.ValidateUserTask;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.EncryptUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.MainFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class InfoInputFragment extends MainFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, JoinUserTask.OnJoinUserListener, ValidateUserTask.IValidateUserListener, TextWatcher, LoginAppTask.ILoginAppListener, RadioGroup.OnCheckedChangeListener, ValidateTelephoneTask.IValidateTelephone {

    private EditText et_phone, et_nickname, et_store_nm, et_store_phone1, et_password, et_password_confirm,
            et_user_id;
    private Button btn_join, btn_birthday;
    private RadioGroup rg_lunar_fl, rg_user_gb;
    private TextView tv_exist_phone, tv_exist_user_id;
    private View view_birthday;
    private DatePickerDialog birthdayPickerDialog;
    /**
     * Raw device phone number, read in onViewCreated. onClick refuses to join while it is empty,
     * and it becomes the phone saved on the new user.
     */
    private String myPhoneNumber = "";
    private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Rebuilt from scratch on each join click, so values from an earlier rejected attempt never
     * carry over.
     */
    private User user = new User();
    /**
     * Pending ID and store-phone lookups, kept so a newer keystroke can cancel older requests
     * before it starts its own.
     */
    private ArrayList<ValidateUserTask> validateUserTaskList = new ArrayList<>();
    private ArrayList<ValidateTelephoneTask> validateTelephoneTaskList = new ArrayList<>();
    /**
     * Each flag drops to false on every edit of its field. It becomes true only when the matching
     * lookup returns no existing record, and onClick blocks the join while the relevant flag is
     * false.
     */
    private boolean isValidateUserId = false, isValidateTelephone = false;

    /**
     * Attaches an empty argument bundle; nothing in this class reads from it.
     */
    public static InfoInputFragment newInstance() {
        InfoInputFragment instance = new InfoInputFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info_input, container, false);
        et_phone = root.findViewById(R.id.et_phone);
        et_nickname = root.findViewById(R.id.et_nickname);
        et_store_nm = root.findViewById(R.id.et_store_nm);
        et_store_phone1 = root.findViewById(R.id.et_store_phone1);
        // The same watcher serves this field and et_user_id; onTextChanged tells them apart by
        // which view has focus.
        et_store_phone1.addTextChangedListener(this);
        view_birthday = root.findViewById(R.id.view_birthday);
        // Prefills the visible field with the formatted number, while the raw number used for
        // saving is read separately in onViewCreated.
        et_phone.setText(DeviceUtil.getMyPhoneNumberFormat(getActivity()));

        et_password = root.findViewById(R.id.et_password);
        et_password_confirm = root.findViewById(R.id.et_password_confirm);
        et_user_id = root.findViewById(R.id.et_user_id);
        et_user_id.addTextChangedListener(this);

        btn_join = root.findViewById(R.id.btn_join);
        btn_join.setOnClickListener(this);
        btn_birthday = root.findViewById(R.id.btn_birthday);
        btn_birthday.setOnClickListener(this);

        rg_lunar_fl = root.findViewById(R.id.rg_lunar_fl);
        rg_user_gb = root.findViewById(R.id.rg_user_gb);
        rg_user_gb.setOnCheckedChangeListener(this);

        tv_exist_phone = root.findViewById(R.id.tv_exist_phone);
        tv_exist_user_id = root.findViewById(R.id.tv_exist_user_id);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myPhoneNumber = DeviceUtil.getMyPhoneNumber(getActivity());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -30);
        // The picker opens on the same day and month thirty years before the current date.
        birthdayPickerDialog = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        rg_user_gb.setOnCheckedChangeListener(this);
        // Runs the phone lookup once, using whichever account type is checked at start.
        refreshValidate();
    }

    /**
     * Asks the server whether a non-deleted user of the selected account type already uses this
     * device's phone number. The answer arrives in OnValidateUser under VALIDATE_PHONE and only
     * toggles tv_exist_phone; it does not block joining.
     */
    public void refreshValidate() {
        User u = new User();
        u.setDel_fl("N");
        u.setPhone(myPhoneNumber);
        if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_1) {
            u.setUser_gb(1);
        } else {
            u.setUser_gb(2);
        }
        ValidateUserTask validateUserTask = new ValidateUserTask(getContext(), u, StaticValues.VALIDATE_PHONE, this);
        validateUserTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join:
                user = new User();
                if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_1) {
                    user.setUser_gb(1);
                } else {
                    user.setUser_gb(2);
                }
                // Checks run in a fixed order and stop at the first failure, each showing its own
                // toast, and nothing is sent until all of them pass.
                if ("".equals(myPhoneNumber)) {
                    ToastUtil.show(getContext(), getString(R.string.no_phone_msg));
                    return;
                }

                String store_nm = et_store_nm.getText().toString();
                if (user.getUser_gb() == 1 && "".equals(store_nm)) {
                    ToastUtil.show(getContext(), "업체명을 입력해주세요.");
                    return;
                }

                String store_phone1 = et_store_phone1.getText().toString();
                if (user.getUser_gb() == 1 && "".equals(store_phone1)) {
                    ToastUtil.show(getContext(), "업체 전화번호를 입력해주세요.");
                    return;
                }else if (user.getUser_gb() == 1 && !isValidateTelephone) {
                    ToastUtil.show(getContext(), "이미 있는 업체 전화번호입니다.");
                    return;
                }

                String nickname = et_nickname.getText().toString();
                if (user.getUser_gb() == 2 && "".equals(nickname)) {
                    ToastUtil.show(getContext(), getString(R.string.input_name_msg));
                    return;
                }
                String user_id = et_user_id.getText().toString();
                if ("".equals(user_id)) {
                    ToastUtil.show(getContext(), getString(R.string.input_id_msg));
                    return;
                }
                String user_pw = et_password.getText().toString();
                if ("".equals(user_pw)) {
                    ToastUtil.show(getContext(), getString(R.string.input_password_msg));
                    return;
                }
                String user_pw_confirm = et_password_confirm.getText().toString();
                if ("".equals(user_pw_confirm)) {
                    ToastUtil.show(getContext(), getString(R.string.input_password_confirm_msg));
                    return;
                }
                if (!user_pw.equals(user_pw_confirm)) {
                    ToastUtil.show(getContext(), getString(R.string.no_match_password_msg));
                    return;
                }
                String birthday = btn_birthday.getText().toString();
                // Type 2 must have picked a date, meaning the button no longer shows the
                // select_birthday placeholder, and an empty label blocks either type. Type 1
                // passes with the placeholder because its birthday is discarded below.
                if ((user.getUser_gb() == 2 && getString(R.string.select_birthday).equals(birthday)) || "".equals(birthday)) {
                    ToastUtil.show(getContext(), getString(R.string.input_birthday_msg));
                    return;
                }

                // The ID check comes last, so a join clicked before the ID lookup answers is
                // refused even when every field is filled.
                if (!isValidateUserId) {
                    ToastUtil.show(getContext(), getString(R.string.no_validate_user_id_msg));
                    return;
                }

                user.setUserId(user_id);
                user.setCompany_id(StaticValues.COMPANY_ID);
                user.setPhone(myPhoneNumber);
                user.setStore_nm(store_nm);
                user.setStore_phone1(store_phone1);
                // Store accounts use the store name as nickname, with a blank birthday and lunar
                // flag N. Type 2 uses its own nickname, the lunar radio choice and the picked date
                // label.
                if (user.getUser_gb() == 1) {
                    user.setNickname(store_nm);
                    user.setLunar_fl("N");
                    user.setBirthday_ymd("");
                } else if (user.getUser_gb() == 2) {
                    user.setNickname(nickname);
                    if (rg_lunar_fl.getCheckedRadioButtonId() == R.id.rb_lunar_y) {
                        user.setLunar_fl("Y");
                    } else {
                        user.setLunar_fl("N");
                    }
                    user.setBirthday_ymd(birthday);
                }

                try {
                    // Only the digest from EncryptUtil.getEncMD5 is put on the user; the typed
                    // text is never stored on it.
                    user.setUser_pw(EncryptUtil.getEncMD5(user_pw));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result comes back in onJoinUser together with this same user object.
                new JoinUserTask(getContext(), user, this).execute();
                break;

            case R.id.btn_birthday:
                birthdayPickerDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the account-type group is handled. Switching type swaps the visible fields through
        // initUserGb and reruns the phone lookup, because that lookup is filtered by type.
        if (group.getId() == R.id.rg_user_gb) {
            if (checkedId == R.id.rb_user_gb_1) {
                initUserGb(1);
            } else if (checkedId == R.id.rb_user_gb_2) {
                initUserGb(2);
            }
            refreshValidate();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher gets no reference to its field, so the focused view decides which lookup
        // runs. Edits to a field that lacks focus start neither lookup.
        View view = getActivity().getCurrentFocus();
        if(view.getId() == R.id.et_user_id){
            isValidateUserId = false;
            //onTextChanged 는 텍스트가 바뀔때 마다 호출되기때문에 이전 task는 취소를 해주도록 하자
            for (int index = 0; index < validateUserTaskList.size(); index++) {
                validateUserTaskList.get(0).cancel(true);
                validateUserTaskList.remove(0);
            }
            String user_id = et_user_id.getText().toString();
            // An empty ID starts no lookup, so the flag stays false and the join stays blocked.
            if(!"".equals(user_id)) {
                User u = new User();
                u.setUserId(user_id);
                ValidateUserTask t = new ValidateUserTask(getContext(), u, StaticValues.VALIDATE_USER_ID, InfoInputFragment.this);
                t.execute();
                // Kept so the next keystroke can cancel it.
                validateUserTaskList.add(t);
            }
        }else if(view.getId() == R.id.et_store_phone1){
            isValidateTelephone = false;
            //onTextChanged 는 텍스트가 바뀔때 마다 호출되기때문에 이전 task는 취소를 해주도록 하자
            for (int index = 0; index < validateTelephoneTaskList.size(); index++) {
                validateTelephoneTaskList.get(0).cancel(true);
                validateTelephoneTaskList.remove(0);
            }
            String phone = et_store_phone1.getText().toString();
            // An empty store phone starts no lookup and leaves isValidateTelephone false.
            if(!"".equals(phone)) {
                ValidateTelephoneTask t = new ValidateTelephoneTask(getContext(), phone, 0L, InfoInputFragment.this);
                t.execute();
                validateTelephoneTaskList.add(t);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onValidateTelephone(ArrayList<User> list) {
        //리스트가 있으면 이미 등록된 업체 전화번호이다.
        if(list != null && list.size() > 0){
            isValidateTelephone = false;
        }else{
            // A null list is treated the same as no match.
            isValidateTelephone = true;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        //make date
        String date = year + "." + String.format("%02d", (month + 1)) + "." + String.format("%02d", dayOfMonth);
        // DatePicker months are zero-based, hence the +1. For example, month 2 and day 5 become
        // "03" and "05" in the year.month.day label that onClick later saves as the birthday.
        btn_birthday.setText(date);
    }

    @Override
    public void onJoinUser(RequestResult rr, User u) {
        // A null result shows nothing at all. Status "0" is success, and any other status shows
        // the failure toast.
        if (rr != null) {
            if ("0".equals(rr.get_STATUS())) {
                // Store accounts get a non-cancelable dialog whose confirm button closes the host
                // activity, while type 2 logs in straight away with the new credentials.
                if(u.getUser_gb() == 1){
                    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                    b.setTitle(R.string.join_request_complete);
                    b.setMessage(R.string.join_request_complete_msg);
                    b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                    b.setCancelable(false);
                    AlertDialog dlg = b.create();
                    dlg.show();
                }else if(u.getUser_gb() == 2){
                    ToastUtil.show(getContext(), getString(R.string.join_complete_msg));
                    //자동로그인: 저장해 두어야 LogoActivity 가 다시 로그인한다
                    u.setAutoLogin(true);
                    // The reply is handled in onLoginApp with this same user.
                    new LoginAppTask(getContext(), u, this).execute();
                }
            }else{
                ToastUtil.show(getContext(), getString(R.string.join_fail_msg));
            }
        }
    }

    @Override
    public void OnValidateUser(ArrayList<User> list, int requestCode) {
        //19: 내 전화번호로 가입된 사용자 검색, 20: 아이디 중복 검색
        if(requestCode == StaticValues.VALIDATE_PHONE){
            if(list != null && list.size() > 0){
                tv_exist_phone.setVisibility(View.VISIBLE);
            }else{
                tv_exist_phone.setVisibility(View.GONE);
            }
        }else if(requestCode == StaticValues.VALIDATE_USER_ID){
            if(list != null && list.size() > 0){
                tv_exist_user_id.setVisibility(View.VISIBLE);
                isValidateUserId = false;
            }else{
                tv_exist_user_id.setVisibility(View.GONE);
                isValidateUserId = true;
            }
        }
    }

    @Override
    public void onLoginApp(ArrayList<User> list, User u) {
        // A null or empty list means the login failed.
        if (list != null && list.size() > 0) {
            //승인이 되지 않은 경우
            if("S".equals(list.get(0).getUser_st())){
                ToastUtil.show(getContext(),  getString(R.string.wait_join_msg));
                return;
            }
            // The first returned record becomes the session user. It is written to stored
            // preferences only when auto-login is set, and onJoinUser sets it before logging in.
            MainApplication.mUser = list.get(0);
            if (u.isAutoLogin()) {
                MainApplication.mPreferOptions.setUser(list.get(0));
            }
            //로그인이 성공하면 LogoActivity로 이동하자
            Intent intent = new Intent(getContext(), LogoActivity.class);
            getContext().startActivity(intent);
            // RESULT_OK is set before finish, so whatever started this activity for a result
            // receives success.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtil.show(getContext(), getString(R.string.fail_login_msg));
        }
    }

    /**
     * Type 1 shows the store fields and hides the nickname field and birthday row, and type 2 does
     * the reverse; any other value changes nothing.
     */
    private void initUserGb(int userGb){
        if(1 == userGb){
            //기업회원일 경우
            CustomUtil.visibleParent(et_store_nm, true);
            CustomUtil.visibleParent(et_store_phone1, true);
            CustomUtil.visibleParent(et_nickname, false);
            view_birthday.setVisibility(View.GONE);
        }else if(2 == userGb){
            //회원
            CustomUtil.visibleParent(et_store_nm, false);
            CustomUtil.visibleParent(et_store_phone1, false);
            CustomUtil.visibleParent(et_nickname, true);
            view_birthday.setVisibility(View.VISIBLE);
        }
    }

}
