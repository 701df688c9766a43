package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddUserMapTask;
import com.evdezo.btalk.asyncTask.ValidateTelephoneTask;
import com.evdezo.btalk.asyncTask.ValidateUserTask;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.EncryptUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Dialog fragment with a form that creates a store account under the logged-in user's parent user.
 * While the user types in the ID or store phone field, the fragment marks that field invalid and
 * cancels earlier lookups. It then starts a server check, and the check's callback resets the
 * matching flag. Confirm checks the fields in a fixed order and uses those flags to block taken
 * values. If everything passes, it builds a User with an MD5 password hash and runs
 * AddUserMapTask. onAddUserMap then notifies the optional host listener and dismisses the dialog.
 * The host attaches the listener with setiAddUserMapDialog.
 */
public class AddUserMapDialog extends DialogFragment implements View.OnClickListener, TextWatcher, ValidateUserTask.IValidateUserListener, ValidateTelephoneTask.IValidateTelephone, AddUserMapTask.IAddUserMap {

    /**
     * The listener is optional: a null value just skips the host notification after a successful
     * add.
     */
    private IAddUserMapDialog iAddUserMapDialog;

    private Context context;

    public void setiAddUserMapDialog(IAddUserMapDialog iAddUserMapDialog) {
        this.iAddUserMapDialog = iAddUserMapDialog;
    }

    private EditText et_store_nm, et_store_phone1, et_user_id, et_password, et_password_confirm;

    private TextView tv_exist_user_id;

    /**
     * Both flags start true so untouched fields pass. Each edit sets the flag false, and only a
     * lookup that finds no match sets it true again.
     */
    private boolean isValidateUserId = true, isValidateTelephone = true;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static AddUserMapDialog newInstance() {
        AddUserMapDialog fragment = new AddUserMapDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AddUserMapDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set on the dialog that onCreateDialog has already created for this
        // fragment.
        getDialog().setTitle(R.string.add_store_account);

        View view = inflater.inflate(R.layout.dialog_add_user_map, container, false);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        et_store_nm = (EditText) view.findViewById(R.id.et_store_nm);
        et_store_phone1 = (EditText) view.findViewById(R.id.et_store_phone1);
        // Only the phone and user ID fields get the watcher; store name and password edits trigger
        // no lookup.
        et_store_phone1.addTextChangedListener(this);
        et_user_id = (EditText) view.findViewById(R.id.et_user_id);
        et_user_id.addTextChangedListener(this);
        tv_exist_user_id = (TextView) view.findViewById(R.id.tv_exist_user_id);

        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password_confirm = (EditText) view.findViewById(R.id.et_password_confirm);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                User user = new User();
                user.setParent_user_id(MainApplication.mUser.getParent_user_id());
                // user_gb is fixed at 1 here, so every store-specific check and field below always
                // applies.
                user.setUser_gb(1);

                String store_nm = et_store_nm.getText().toString();
                // The checks run in order, and the first one that fails shows its toast and
                // returns without sending anything.
                if(user.getUser_gb() == 1 && "".equals(store_nm)){
                    ToastUtil.show(getContext(), "업체명을 입력해주세요.");
                    return;
                }

                String store_phone = et_store_phone1.getText().toString();
                if(user.getUser_gb() == 1 && "".equals(store_phone)){
                    ToastUtil.show(getContext(), "업체 전화번호를 입력해주세요.");
                    return;
                }

                // This flag is also false while a phone lookup is still pending, so confirm stays
                // blocked until its response arrives.
                if(user.getUser_gb() == 1 && !isValidateTelephone){
                    ToastUtil.show(getContext(), "이미 있는 업체 전화번호입니다.");
                    return;
                }

                String user_id = et_user_id.getText().toString();
                if ("".equals(user_id)) {
                    ToastUtil.show(getContext(), getString(R.string.input_id_msg));
                    return;
                }

                String password = et_password.getText().toString();
                if ("".equals(password)) {
                    ToastUtil.show(getContext(), getString(R.string.input_password_msg));
                    return;
                }

                String password_confirm = et_password_confirm.getText().toString();
                if ("".equals(password_confirm)) {
                    ToastUtil.show(getContext(), getString(R.string.input_password_confirm_msg));
                    return;
                }

                if (!password.equals(password_confirm)) {
                    ToastUtil.show(getContext(), getString(R.string.no_match_password_msg));
                    return;
                }

                // As with the phone, a pending or positive ID lookup blocks submission.
                if (!isValidateUserId) {
                    ToastUtil.show(getContext(), getString(R.string.no_validate_user_id_msg));
                    return;
                }

                user.setUserId(user_id);
                user.setCompany_id(StaticValues.COMPANY_ID);
                user.setStore_nm(store_nm);
                user.setStore_phone1(store_phone);

                // A store account uses the store name as its nickname, with lunar flag "N" and an
                // empty birthday.
                if(user.getUser_gb() == 1) {
                    user.setNickname(store_nm);
                    user.setLunar_fl("N");
                    user.setBirthday_ymd("");
                }

                user.setMultiple_fl("Y");
                user.setUser_st("R");

                try {
                    // Hashing exceptions are only printed, and the add task still runs afterwards.
                    user.setUser_pw(EncryptUtil.getEncMD5(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Passing this as the listener routes the server reply to onAddUserMap.
                AddUserMapTask task = new AddUserMapTask(getContext(), user, this);
                task.execute();

                break;
        }
    }

    @Override
    public void onAddUserMap(RequestResult result, User user) {
        // Only status "0" counts as success. A null result or any other status shows the
        // duplicate-ID toast and leaves the dialog open.
        if(result == null || !"0".equals(result.get_STATUS())){
            ToastUtil.show(getContext(), "아이디가 중복되었습니다.");
            return;
        }

        if(iAddUserMapDialog != null)
            iAddUserMapDialog.onAddUserMap();

        // getContext is checked because the fragment may be detached by the time this callback
        // runs.
        dismiss();
        if (getContext() != null)
            ToastUtil.show(getContext(), getString(R.string.add_success_msg));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // One watcher serves both fields, so the focused view identifies which one changed; a text
        // change with no focused view is ignored.
        if(getDialog().getCurrentFocus() == null)
            return;
        int focus_id = getDialog().getCurrentFocus().getId();
        if (focus_id == R.id.et_user_id) {
            isValidateUserId = false;
            // Each pass cancels the oldest tracked lookup and removes it from the front of the
            // list.
            for (int i = 0; i < validateUserTaskList.size(); i++) {
                validateUserTaskList.get(0).cancel(true);
                validateUserTaskList.remove(0);
            }
            String user_id = et_user_id.getText().toString();
            // An empty ID starts no lookup and leaves the flag false; confirm rejects the empty ID
            // first anyway.
            if (!"".equals(user_id)) {
                User user = new User();
                user.setUserId(user_id);

                ValidateUserTask validateUserTask = new ValidateUserTask(getContext(), user, StaticValues.VALIDATE_USER_ID, this);
                validateUserTask.execute();
                validateUserTaskList.add(validateUserTask);
            }
        } else if(focus_id == R.id.et_store_phone1){
            isValidateTelephone = false;
            for (int i = 0; i < validateTelephoneTaskList.size(); i++) {
                validateTelephoneTaskList.get(0).cancel(true);
                validateTelephoneTaskList.remove(0);
            }
            String store_phone = et_store_phone1.getText().toString();
            if (!"".equals(store_phone)) {
                // Phone lookups pass 0L as their third argument.
                ValidateTelephoneTask validateTelephoneTask = new ValidateTelephoneTask(getContext(), store_phone, 0L, this);
                validateTelephoneTask.execute();
                validateTelephoneTaskList.add(validateTelephoneTask);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * These lists track lookups that have been started; each keystroke in a watched field adds
     * one.
     */
    private ArrayList<ValidateUserTask> validateUserTaskList = new ArrayList<>();
    private ArrayList<ValidateTelephoneTask> validateTelephoneTaskList = new ArrayList<>();

    @Override
    public void OnValidateUser(ArrayList<User> result, int callingCode) {
        // Only replies tagged VALIDATE_USER_ID are handled. Any returned user means the ID is
        // taken, which shows the warning and blocks confirm.
        if (callingCode == StaticValues.VALIDATE_USER_ID)
            if (result != null && result.size() > 0) {
                tv_exist_user_id.setVisibility(View.VISIBLE);
                isValidateUserId = false;
            } else {
                tv_exist_user_id.setVisibility(View.GONE);
                isValidateUserId = true;
            }
    }

    @Override
    public void onValidateTelephone(ArrayList<User> result) {
        // Any user returned for the phone number marks it as taken; a null or empty result marks
        // it free.
        if(result != null && result.size() > 0) {
            isValidateTelephone = false;
        }else{
            isValidateTelephone = true;
        }
    }

    /**
     * The host implements this interface to react after a store account has been added.
     */
    public interface IAddUserMapDialog{
        void onAddUserMap();
    }
}
