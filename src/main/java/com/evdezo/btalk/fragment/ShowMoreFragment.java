/*
 * Builds the "more" screen: the signed-in user's profile summary plus links to settings, store,
 * point, coupon, push alarm and account screens. Everything reads the shared globals
 * MainApplication.mUser and MainApplication.mPreferOptions. refresh fills the profile and shows or
 * hides sections by the user's user_gb. onClick routes each tap to an activity, a background task
 * or a dialog, and several branches replace those globals: logout, account switching and
 * onLoginApp.
 */
package com.evdezo.btalk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AppNoticeActivity;
import com.evdezo.btalk.activity.BlockMsgActivity;
import com.evdezo.btalk.activity.CertificateActivity;
import com.evdezo.btalk.activity.CouponSettingActivity;
import com.evdezo.btalk.activity.LoginActivity;
import com.evdezo.btalk.activity.MapOptionActivity;
import com.evdezo.btalk.activity.MenuSettingActivity;
import com.evdezo.btalk.activity.MyChattingLocationActivity;
import com.evdezo.btalk.activity.PointActivity;
import com.evdezo.btalk.activity.ProgramInfoActivity;
import com.evdezo.btalk.activity.PushAlarmActivity;
import com.evdezo.btalk.activity.StoreManagementActivity;
import com.evdezo.btalk.activity.StorePagerActivity;
import com.evdezo.btalk.activity.WebViewActivity;
import com.evdezo.btalk.asyncTask.GetCertificateTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.dialog.ChattingLocationDialog;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.MainFragment;

import java.util.ArrayList;

/**
 * The views' ids double as the switch keys in onClick, so every view registered with this listener
 * needs a matching case there.
 */
public class ShowMoreFragment extends MainFragment implements View.OnClickListener, LoginAppTask.ILoginAppListener {
    private View view_my_page;
    private View view_block_msg;
    private View view_my_store;
    private View view_notice;
    private View view_program_info;
    private View view_company_info;
    private View view_request_push_alarm;
    /**
     * A section shown only when the user's user_gb is 1; it has no click listener of its own.
     */
    private View view_user_gb_1;
    private View view_point;
    private View view_map_option;
    private View view_my_chattinglocation;

    private Button btn_coupon;
    /**
     * Visible only when a stored account of the other user_gb exists with the same phone as the
     * current user.
     */
    private Button btn_multiple_account;
    private Button btn_store_management;
    private Button btn_push_alarm;
    private Button btn_logout;
    private Button btn_menu;

    private TextView tv_user_nm;
    private TextView tv_phone;
    private ImageView iv_profile;

    private ImageLoader imageLoader;

    public static ShowMoreFragment newInstance() {
        ShowMoreFragment fragment = new ShowMoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_more, container, false);

        btn_multiple_account = (Button) view.findViewById(R.id.btn_multiple_account);
        btn_multiple_account.setOnClickListener(this);

        btn_store_management = (Button) view.findViewById(R.id.btn_store_management);
        btn_store_management.setOnClickListener(this);

        view_my_page = view.findViewById(R.id.view_my_page);
        view_my_page.setOnClickListener(this);
        view_notice = view.findViewById(R.id.view_notice);
        view_notice.setOnClickListener(this);
        view_program_info = view.findViewById(R.id.view_program_info);
        view_program_info.setOnClickListener(this);
        view_company_info = view.findViewById(R.id.view_company_info);
        view_company_info.setOnClickListener(this);
        view_my_chattinglocation = view.findViewById(R.id.view_my_chattinglocation);
        view_my_chattinglocation.setOnClickListener(this);
        view_my_store = view.findViewById(R.id.view_my_store);
        view_my_store.setOnClickListener(this);
        view_request_push_alarm = view.findViewById(R.id.view_request_push_alarm);
        view_request_push_alarm.setOnClickListener(this);
        view_block_msg = view.findViewById(R.id.view_block_msg);
        view_block_msg.setOnClickListener(this);

        btn_push_alarm = (Button) view.findViewById(R.id.btn_push_alarm);
        btn_push_alarm.setOnClickListener(this);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        view_user_gb_1 = view.findViewById(R.id.view_user_gb_1);

        btn_menu = (Button) view.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);

        btn_coupon = (Button) view.findViewById(R.id.btn_coupon);
        btn_coupon.setOnClickListener(this);

        view_point = view.findViewById(R.id.view_point);
        view_point.setOnClickListener(this);

        view_map_option = view.findViewById(R.id.view_map_option);
        view_map_option.setOnClickListener(this);

        tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        iv_profile = (ImageView) view.findViewById(R.id.iv_profile);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here rather than in onCreateView, and before refresh, which needs it. A refresh
        // call from the parent before this point would hit a null loader.
        imageLoader = new ImageLoader(getContext(), StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        refresh();
    }

    @Override
    public void refresh() {
        // With no signed-in user, every view keeps its layout defaults.
        if (MainApplication.mUser != null) {
            // The stored profile image path is passed with a leading slash as the argument of the
            // base_url format string.
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + MainApplication.mUser.getProfile_img()), iv_profile);
            tv_user_nm.setText(MainApplication.mUser.getNickname());
            tv_phone.setText(PhoneNumberUtils.formatNumber(MainApplication.mUser.getPhone()));

            // For user_gb 1 the gb-1 section and the push-alarm request row are shown, and the
            // other stored account is the gb-2 slot. Any other value hides both and checks the
            // gb-1 slot.
            if (MainApplication.mUser.getUser_gb() == 1) {
                view_user_gb_1.setVisibility(View.VISIBLE);
                view_request_push_alarm.setVisibility(View.VISIBLE);

                User user = MainApplication.mPreferOptions.getUserGb2();

                // The stored account's phone must be non-null, since equals is called on it.
                // Example: a user of type 1 with a stored gb-2 account on the same phone sees the
                // switch button.
                if (user != null && user.getPhone().equals(MainApplication.mUser.getPhone())) {
                    btn_multiple_account.setVisibility(View.VISIBLE);
                } else {
                    btn_multiple_account.setVisibility(View.GONE);
                }
            } else {
                view_user_gb_1.setVisibility(View.GONE);
                view_request_push_alarm.setVisibility(View.GONE);

                User user = MainApplication.mPreferOptions.getUserGb1();

                if (user != null && user.getPhone().equals(MainApplication.mUser.getPhone())) {
                    btn_multiple_account.setVisibility(View.VISIBLE);
                } else {
                    btn_multiple_account.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches require RESULT_OK: a profile change redraws the summary, and a
        // store-management result finishes the host activity.
        if (requestCode == StaticValues.GO_PROFILE_SETTING
                && resultCode == Activity.RESULT_OK) {
            refresh();
        } else if (requestCode == StaticValues.GO_STORE_MANAGEMENT
                && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_my_page:
                // Hands over a clone of the global user. If cloning throws, the trace is printed
                // and no screen is opened.
                try {
                    CustomUtil.goProfileSetting(getContext(),
                            MainApplication.mUser.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.view_map_option:
                startActivity(new Intent(getContext(), MapOptionActivity.class));
                break;
            case R.id.view_notice:
                startActivity(new Intent(getContext(), AppNoticeActivity.class));
                break;
            case R.id.view_program_info:
                startActivity(new Intent(getContext(), ProgramInfoActivity.class));
                break;
            case R.id.view_company_info:
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.company_info));
                intent.putExtra("url", "http://m.vendor.example");
                startActivity(intent);
                break;
            case R.id.view_request_push_alarm:
                startActivity(new Intent(getContext(), CertificateActivity.class));
                break;
            case R.id.view_block_msg:
                startActivity(new Intent(getContext(), BlockMsgActivity.class));
                break;
            case R.id.btn_push_alarm:
                // Looks up the current user's certificates in the background before deciding
                // whether the push alarm screen may open.
                Certificate certificate = new Certificate();
                certificate.setUser_id(MainApplication.mUser.getId());

                new GetCertificateTask(getContext(), certificate, new GetCertificateTask.IGetCertificate() {
                    @Override
                    public void onGetCertificate(ArrayList<Certificate> certificates) {
                        // Opens the screen only for exactly one certificate with status "P". No
                        // certificates, several, or any other status all show the same notice
                        // toast.
                        if (certificates != null &&
                                certificates.size() == 1) {
                            if ("P".equals(certificates.get(0).getCertificate_st())) {
                                Intent intent = new Intent(getContext(), PushAlarmActivity.class);
                                try {
                                    // If cloning fails, the activity still starts, but without the
                                    // "user" extra.
                                    intent.putExtra("user", MainApplication.mUser.clone());
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                ToastUtil.show(getContext(), "푸시알림 권한이 없습니다.\n푸시알림 권한 신청을 해주세요.");
                            }
                        } else {
                            ToastUtil.show(getContext(), "푸시알림 권한이 없습니다.\n푸시알림 권한 신청을 해주세요.");
                        }
                    }
                }).execute();
                break;
            case R.id.btn_logout:
                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(getContext());
                logoutBuilder.setMessage(R.string.logout_q);
                logoutBuilder.setNegativeButton(R.string.cancel, null);
                logoutBuilder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears both the in-memory user and the stored user before going to the
                        // login screen.
                        MainApplication.mUser = null;
                        MainApplication.mPreferOptions.setUser(null);

                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        // CLEAR_TOP removes activities above an existing LoginActivity in the
                        // task, and the host is finished as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                logoutBuilder.create().show();
                break;
            case R.id.btn_menu:
                Intent intent3 = new Intent(getContext(), MenuSettingActivity.class);

                try {
                    // As in the other extras branches, a failed clone leaves "user" out of the
                    // intent but still starts the activity.
                    intent3.putExtra("user", MainApplication.mUser.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                startActivity(intent3);
                break;
            case R.id.btn_coupon:
                Intent intent2 = new Intent(getContext(), CouponSettingActivity.class);

                try {
                    intent2.putExtra("user", MainApplication.mUser.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                startActivity(intent2);
                break;
            case R.id.view_point:
                Intent intent1 = new Intent(getContext(), PointActivity.class);

                try {
                    intent1.putExtra("user", MainApplication.mUser.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                startActivity(intent1);
                break;
            case R.id.btn_store_management:
                // Started for a result so that onActivityResult can finish the host when
                // management reports RESULT_OK.
                startActivityForResult(new Intent(getContext(), StoreManagementActivity.class),
                        StaticValues.GO_STORE_MANAGEMENT);
                break;
            case R.id.view_my_store:
                Intent intent4 = new Intent(getContext(), StorePagerActivity.class);
                // The "isMy" flag opens the store pager for the current user's own store.
                intent4.putExtra("isMy", true);
                startActivity(intent4);
                break;
            case R.id.btn_multiple_account:
                // Picks the stored account of the opposite user_gb, using the same rule refresh
                // uses to show this button.
                User user = null;

                if (MainApplication.mUser.getUser_gb() == 1) {
                    user = MainApplication.mPreferOptions.getUserGb2();
                } else {
                    user = MainApplication.mPreferOptions.getUserGb1();
                }

                // The chosen account becomes the stored user, and LogoActivity restarts the flow
                // with it. If no such account is stored, the tap does nothing.
                if (user != null) {
                    MainApplication.mPreferOptions.setUser(user);

                    startActivity(new Intent(getContext(), LogoActivity.class));
                    getActivity().finish();
                }
                break;
            case R.id.view_my_chattinglocation:
                startActivity(new Intent(getContext(), MyChattingLocationActivity.class));
                break;
        }
    }

    @Override
    public void onLoginApp(ArrayList<User> users, User user) {
        // Only the first returned user is checked. Status "S" and "P" each show a toast and leave
        // the current session unchanged.
        if (users != null && users.size() > 0) {
            if ("S".equals(users.get(0).getUser_st())) {
                ToastUtil.show(getContext(), getString(R.string.wait_join_msg));
            } else if ("P".equals(users.get(0).getUser_st())) {
                ToastUtil.show(getContext(), getString(R.string.postpone_join_msg));
            } else {
                User loginUser = users.get(0);

                MainApplication.mUser = loginUser;

                // The login result replaces the global user. It is saved as the stored user only
                // when the request had auto-login set.
                if (user.isAutoLogin()) {
                    MainApplication.mPreferOptions.setUser(loginUser);
                }

                // Every successful login is also saved in the slot for its user_gb, which is what
                // refresh and the account switch button read.
                if (loginUser.getUser_gb() == 1) {
                    MainApplication.mPreferOptions.setUserGb1(loginUser);
                } else {
                    MainApplication.mPreferOptions.setUserGb2(loginUser);
                }

                // A positive chatting location id goes straight to MainActivity. An id of zero or
                // less shows the dialog for choosing a location, and the host stays open.
                if (MainApplication.mUser.getChattinglocation_id() > 0) {
                    startActivity(new Intent(getContext(), MainActivity.class));
                    getActivity().finish();
                } else {
                    new ChattingLocationDialog(getContext(), null)
                            .show(getActivity().getSupportFragmentManager(), "chatting_location");
                }
            }
        } else {
            // A null or empty result counts as a failed login.
            ToastUtil.show(getContext(), getString(R.string.fail_login_msg));
        }
    }
}
