package com.evdezo.btalk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.PreferOptions;
import com.evdezo.btalk.utils.DeviceUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * These static fields are shared by every screen and are reset only when the process restarts.
 */
public class MainApplication extends Application {

    /** 로그인 된 사용자 정보 */
    public static User mUser;
    /** 설정 옵션 관리 객체 */
    public static PreferOptions mPreferOptions;
    /** 개발용 휴대폰 번호 */
    public static String developPhoneNumber;

    /** 친구 목록 */
    public static ArrayList<User> friendList = new ArrayList<User>();
    /** 사용자 대화방 목록 */
    public static ArrayList<ChattingRoom> chattingRoomList = new ArrayList<ChattingRoom>();
    /** SDK 버젼 */
    public static int SDK_INT;
    /** 프로필 크롭 후 처리를 위한 파일 */
    public static File cropFile;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A later match overwrites an earlier one, and a device matching none leaves
        // developPhoneNumber null.
        String did = DeviceUtil.getDeviceId(getBaseContext());
        //개발 휴대폰
        if("352260052939471".equals(did)) {
            developPhoneNumber = "01011111111";
        }

        //개발 휴대폰
        if("353168063037178".equals(did)) {
            developPhoneNumber = "01022222222";
        }

        //개발 휴대폰
        if("358010062209140".equals(did)) {
            developPhoneNumber = "01033333333";
        }
        // This is created in onCreate, so it exists before any activity starts. LogoActivity uses
        // it at once.
        mPreferOptions = new PreferOptions(getApplicationContext());

        SDK_INT = Build.VERSION.SDK_INT;
        readyCropImage();
    }

    /**
     * 회원 ID와 채팅 지역 ID로 채팅방을 찾아 반환
     * 채팅 지역 ID가 -1 이면 상점 채팅방을 찾는다.
     *
     * @return 찾은 채팅방, 없으면 null
     */
    public static ChattingRoom getChattingRoom(long _memberId, long _chattingLocationId) {
        // The first match in list order is returned. An ID of -1 matches only store rooms, and any
        // other ID excludes store rooms.
        for (int i = 0; chattingRoomList != null && i < chattingRoomList.size(); i++) {
            if (_chattingLocationId == -1) {
                if (_memberId == chattingRoomList.get(i).getMember_id() &&
                        "Y".equals(chattingRoomList.get(i).getStore_room_fl())) {
                    return chattingRoomList.get(i);
                }
            } else {
                if(_memberId==chattingRoomList.get(i).getMember_id() &&
                        chattingRoomList.get(i).getChattinglocation_id()==_chattingLocationId &&
                        !"Y".equals(chattingRoomList.get(i).getStore_room_fl())){
                    return chattingRoomList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 프로필 이미지 크롭을 위해 파일 객체 생성
     */
    private void readyCropImage() {
        // 크롭후 저장할 파일 설정
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Both branches use the same file name, so a new crop replaces the previous file.
            cropFile = new File(android.os.Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {    // 외부 저장소가 없으면 앱 전용 저장소에 저장
            cropFile = new File(this.getFilesDir(), "temp_photo.jpg");
        }
    }
}
