/*
 * Runs the launch screen: it resets the main-screen flag and starts the device, beacon and GPS
 * services. If Google Play services are available, it also starts notification hub registration
 * and then turns the last known location into an address. Without an address, or without a network
 * on SDK 9 and above, it shows a blocking dialog that finishes the activity. Otherwise it logs in
 * the stored user through LoginAppTask, whose callback onLoginApp sends the user to the login
 * screen, the main screen or a chatting location dialog. The chatting location lookup and
 * registration callbacks chain the same way, and goLogin and the callbacks' main-screen starts
 * forward the push item from the launching intent.
 */
package com.evdezo.btalk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evdezo.btalk.activity.LoginActivity;
import com.evdezo.btalk.asyncTask.AddChattingLocationTask;
import com.evdezo.btalk.asyncTask.GetChattingLocationTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.azure.RegistrationIntentService;
import com.evdezo.btalk.dialog.ChattingLocationDialog;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.GpsUtil;
import com.evdezo.btalk.service.AddDeviceService;
import com.evdezo.btalk.service.BeaconDetectService;
import com.evdezo.btalk.service.GpsDetectService;
import com.evdezo.btalk.utils.NetworkUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 로고 화면
 */
public class LogoActivity extends AppCompatActivity implements LoginAppTask.ILoginAppListener, GetChattingLocationTask.IGetChattingLocation, AddChattingLocationTask.IAddChattingLocation, DialogInterface.OnDismissListener {
    /** Google Play 서비스 오류 다이얼로그 요청 코드 */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /** 컨텍스트 */
    private Context mContext;

    /** 마지막으로 알려진 위치 */
    private Location currentLocation;
    /** 현재 위치의 주소 */
    private Address address;

    /** 다음 화면으로 넘길 푸시 항목 */
    private Object pushItem;

    /**
     * Services start before the Play services check, so they run even when that check stops the
     * rest, and no login is tried until an address is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        //메인 화면 존재 여부 초기화
        MainApplication.mPreferOptions.setExistMain(false);

        //컨텍스트 초기화
        mContext = this;

        //위치정보 요청
        currentLocation = GpsUtil.getLastKnownLocation(LogoActivity.this);
        // Read once here so goLogin and the callbacks can forward it; it is null when the
        // launching intent carries no push item.
        pushItem = getIntent().getSerializableExtra("pushItem");

        //기기 등록 서비스 시작
        AddDeviceService.startService(mContext);
        //비콘 감지 서비스 시작
        startService(new Intent(mContext, BeaconDetectService.class));
        //GPS 감지 서비스 시작
        startService(new Intent(mContext, GpsDetectService.class));

        //Google Play 서비스 확인 후 알림 허브 등록, 사용할 수 없으면 중단
        if (!registerWithNotificationHubs()) {
            // Nothing below runs in this case, so neither the address check nor the login starts;
            // checkPlayServices may have shown its error dialog.
            return;
        }

        //현재 좌표정보를 가지고온다. 좌표값으로 주소를 받는다.
        address = null;
        //좌표가 null 일수 있음
        if (currentLocation != null) {
            // Only looked up when a location exists; a null location and a failed lookup both
            // leave address null and end in the same dialog.
            address = GpsUtil.getAddress(mContext, currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        //주소가 null 이면 위치를 받을수 없는 곳임
        if (address == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("위치정보를 받아 올 수 없습니다.\n\n위치 설정을 한 후 다시 앱을 시작해주세요.");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Not cancelable, so the only way out is the confirm button, which finishes the
            // activity.
            builder.setCancelable(false);
            builder.show();
        } else if (MainApplication.SDK_INT >= 9) {
            //SDK 9 이상에서만 자동 로그인 처리
            if (NetworkUtil.checkNetwork(mContext) != 0) {
                // The Handler is created on the main thread in onCreate, so the runnable runs
                // there 400 ms later; this branch treats a nonzero checkNetwork result as
                // connected.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The stored user comes from preferences; with none saved the user goes to
                        // the login screen, otherwise LoginAppTask reports back through
                        // onLoginApp.
                        User user = MainApplication.mPreferOptions.getUser();

                        if(user ==null) {
                            goLogin();
                        }else {
                            LoginAppTask loginTask = new LoginAppTask(mContext, user, LogoActivity.this);
                            loginTask.execute();
                        }

                    }
                }, 400);
            } else {
                //네트워크 연결 안 됨
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.network_error).setMessage(R.string.network_error_msg);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            // 안드로이드 옛 버전은 로그인화면으로
            goLogin();
        }
    }

    /**
     * 로그인 화면으로 이동
     */
    private void goLogin() {
        // Forwards the push item, which came from getSerializableExtra so the cast holds, and
        // finishes so Back does not return to the logo screen.
        Intent intent = new Intent(mContext, LoginActivity.class);
        //넘길 내용이 있다면?
        if (pushItem != null) {
            intent.putExtra("pushItem", (Serializable) pushItem);
        }

        startActivity(intent);

        finish();
    }

    /**
     * Only the first returned user is checked: status S or P shows its message and falls back to
     * the login screen, and any other status becomes MainApplication.mUser and is routed by its
     * chatting location ID. A null or empty list counts as a failed login.
     */
    @Override
    public void onLoginApp(ArrayList<User> users, User user) {
        //결과처리
        if (users != null && users.size() > 0) {
            if ("S".equals(users.get(0).getUser_st())) {
                ToastUtil.show(mContext, getString(R.string.wait_join_msg));
                goLogin();
            } else if ("P".equals(users.get(0).getUser_st())) {
                ToastUtil.show(mContext, getString(R.string.postpone_join_msg));
                goLogin();
            } else {
                MainApplication.mUser = users.get(0);
                //로그인 방식에 따라 설정 저장
                if (user.isAutoLogin()) {
                    // Saved only when the user passed in asked for auto login, so the next launch
                    // can log in again from preferences.
                    MainApplication.mPreferOptions.setUser(users.get(0));
                }
                //채팅 지역 ID가 0보다 크다면 메인 화면으로 이동
                if (MainApplication.mUser.getChattinglocation_id() > 0) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    if (pushItem != null) {
                        intent.putExtra("pushItem", (Serializable) pushItem);
                    }
                    mContext.startActivity(intent);
                    finish();
                } else {
                    //채팅 지역 등록 다이얼로그를 출력한다
                    ChattingLocationDialog chattingLocationDialog = new ChattingLocationDialog(mContext, null);
                    // With no chatting location set, this dialog is shown under the tag
                    // chatting_location and the activity stays open behind it.
                    chattingLocationDialog.show(getSupportFragmentManager(), "chatting_location");
                }
            }
        } else {
            ToastUtil.show(mContext, getString(R.string.fail_login_msg));
            //로그인 화면으로
            goLogin();
        }
    }

    /**
     * Google Play 서비스 사용 가능 여부 확인
     * 사용자가 해결할 수 있는 오류면 오류 다이얼로그를 띄운다.
     */
    private boolean checkPlayServices() {
        // Returns true only when the availability check reports SUCCESS; a user-resolvable error
        // also shows the Play services error dialog with PLAY_SERVICES_RESOLUTION_REQUEST, while
        // other errors just return false.
        boolean bIsPlayServiceExist = true;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int nRetValue = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (nRetValue != ConnectionResult.SUCCESS) {
            bIsPlayServiceExist = false;
            //구글 플레이서비스 APK 설치하거나 업데이트를 유도함
            if (googleApiAvailability.isUserResolvableError(nRetValue)) {
                googleApiAvailability.getErrorDialog(this, nRetValue, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }

        return bIsPlayServiceExist;
    }

    /**
     * Play 서비스가 있으면 알림 허브 등록 서비스 시작
     */
    public boolean registerWithNotificationHubs() {
        // The registration service is started only when Play services are available, and the same
        // result tells onCreate whether to go on.
        boolean playstate = checkPlayServices();
        if (playstate) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        return playstate;
    }

    /**
     * 채팅 지역 갱신
     */
    public void refreshChattingLocation() {
        //채팅지역 얻기
        ChattingLocation param = new ChattingLocation();
        // Requires a non-null address; the first address line is the lookup key, and the result
        // arrives in onGetChattingLocation.
        param.setFull_nm_locate(address.getAddressLine(0).toString());
        //쓰레드 실행
        new GetChattingLocationTask(mContext, param, this).execute();
    }

    /**
     * An empty list means the current address has no chatting location yet, so the user is offered
     * to register one. A non-empty list is routed by MainApplication.mUser's chatting location ID
     * as in onLoginApp. A null list matches neither branch and nothing is shown.
     */
    @Override
    public void onGetChattingLocation(ArrayList<ChattingLocation> chattingLocationList) {
        //주소가 없음
        if (chattingLocationList != null && chattingLocationList.size() == 0) {
            //주소를 채팅지역 리스트로 변환
            final ArrayList<ChattingLocation> chattingLocationList2 = CustomUtil.addressToChattingLocationList(address);

            //경고메시지 창 생성
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("채팅 지역 등록");
            builder.setMessage("'" + address.getAddressLine(0).toString() + "' 지역이 채팅 지역으로 등록되어 있지 않습니다.\n등록 하시겠습니까?");
            builder.setPositiveButton("채팅 지역 등록", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder listBuilder = new AlertDialog.Builder(mContext);
                    // Labels are built in list order, so the tapped index maps straight back: with
                    // three candidates, tapping the second gives which = 1 and
                    // chattingLocationList2.get(1).
                    String[] items = new String[chattingLocationList2.size()];
                    for (int i = 0; i < chattingLocationList2.size(); i++) {
                        items[i] = chattingLocationList2.get(i).getFull_nm();
                    }
                    listBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChattingLocation chattinglocationPram = chattingLocationList2.get(which);
                            // Registration runs in the task and its result comes back through
                            // onAddChattingLocation.
                            AddChattingLocationTask task = new AddChattingLocationTask(mContext, chattinglocationPram, LogoActivity.this);
                            task.execute();
                        }
                    });
                    listBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the candidate list finishes this screen rather than
                            // returning to the first dialog.
                            finish();
                        }
                    });
                    listBuilder.show();
                }
            });
            builder.setNegativeButton("앱 종료", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else if (chattingLocationList != null && chattingLocationList.size() > 0) {
            //채팅 지역 ID가 0보다 크다면 메인 화면으로 이동
            if (MainApplication.mUser.getChattinglocation_id() > 0) {
                Intent intent = new Intent(mContext, MainActivity.class);
                if (pushItem != null) {
                    intent.putExtra("pushItem", (Serializable) pushItem);
                }
                mContext.startActivity(intent);
                finish();
            } else {
                //채팅 지역 등록 다이얼로그를 출력한다
                ChattingLocationDialog chattingLocationDialog = new ChattingLocationDialog(mContext, null);
                chattingLocationDialog.show(getSupportFragmentManager(), "chatting_location");
            }
        }
    }

    /**
     * The server status is compared as the string "0". Success shows a message and opens the main
     * screen with the push item, while a null result or any other status only shows a failure
     * message and leaves this screen open.
     */
    @Override
    public void onAddChattingLocation(RequestResult result) {
        //결과값이 0 이면 정상
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.add_success_msg));
            Intent intent = new Intent(mContext, MainActivity.class);
            if (pushItem != null) {
                intent.putExtra("pushItem", (Serializable) pushItem);
            }
            mContext.startActivity(intent);
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.add_fail_msg));
        }
    }

    /**
     * If MainActivity is already in this task, CLEAR_TOP removes the activities above it instead
     * of stacking another copy. A dialog that restarted the logo screen has finished this one, and
     * then the new logo screen goes on instead.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Skipped when this activity is already finishing, so a dismiss during shutdown does not
        // open the main screen.
        if (isFinishing()) return;
        Intent intent = new Intent(mContext, MainActivity.class);
        //중복호출 방지 플래그 추가
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
