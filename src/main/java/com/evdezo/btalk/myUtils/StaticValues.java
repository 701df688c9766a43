/*
 * Holds app-wide constants shared across screens. These include request and result codes for
 * starting screens and returning from them, notification ids, list and page limits, action-name
 * strings, a download path, login timeouts, and small enums for image, writing-user,
 * unconfirmed-writing and sort kinds. Nothing here computes anything; other classes only read
 * these values. For example, EmoticonPagerAdapter pages its grid by EMOTICON_COUNT_PER_PAGE, and
 * the banner and image pager adapters build their ImageLoader with ImageType.Src.
 */
package com.evdezo.btalk.myUtils;

public class StaticValues {
    final public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    final public static int COMPANY_ID = 1;
    final public static String ARG_SECTION_NAME = "section_name";

    /**
     * Keep these two ids distinct: posting a notification with an id that is already showing
     * replaces that notification.
     */
    final public static int NOTIFICATION_ID = 160418;
    final public static int NOTIFICATION_PUSH_ALARM_ID = 160419;

    final public static int WRITING_LIMIT = 30;
    final public static int CHATTING_LIMIT = 40;
    /**
     * Page size of the emoticon grid. EmoticonPagerAdapter derives both its page count and each
     * page's slice from it, so changing it repaginates every emoticon page.
     */
    final public static int EMOTICON_COUNT_PER_PAGE = 24;

    /**
     * These two codes share one number space with the GO_ codes below. Together they take each
     * value from 1 to 65 exactly once. A new code should take an unused value such as 66, so that
     * a result handler cannot confuse two screens.
     */
    final public static int VALIDATE_PHONE = 19;
    final public static int VALIDATE_USER_ID = 20;

    // go_request, result_request
    final public static int GO_MY_PAGE = 1;                                 // 홈
    final public static int GO_PROFILE_SETTING = 2;                         // 직장직책설정
    final public static int GO_BOOKMARK = 4;                                // 즐겨찾기
    final public static int GO_SCHEDULED_TRANSMISSION = 5;                  // 예약발신
    /**
     * Values need not follow declaration order: GO_MY_WRITING is 3 even though it is declared
     * after 4 and 5.
     */
    final public static int GO_MY_WRITING = 3;                              // 내가 올린 글
    final public static int GO_SELECT_RECEIVER = 6;                         // 수신인 선택
    final public static int GO_SELECT_REFERENCER = 7;                       // 참조인 선택
    final public static int GO_SELECT_GRANTOR = 17;                         // 접수인 선택
    final public static int GO_SELECT_CONTACTS = 8;                         // 연락처 선택
    final public static int GO_SELECT_FILE = 9;                             // 파일 선택
    final public static int GO_SELECT_INSIDER = 10;                         // 내부인원 선택
    final public static int GO_MEMO = 37;                                   // 메모
    final public static int GO_SELECT_CHATTING_MEMBER = 11;                 // 대화방 멤버선택 - 그룹
    final public static int GO_SELECT_GROUP_MEMBER = 26;                    // 그룹멤버 선택
    final public static int GO_SELECT_PUSH_ALARM_RECEIVER = 28;             // 푸시 알림 수신인 선택
    final public static int GO_SELECT_VIDEO = 25;                           // 동영상 선택
    final public static int GO_SELECT_LOCATION = 35;
    final public static int GO_SELECT_CHATTING_LOCATION = 47;
    final public static int GO_FRIEND_MULTIPLE = 23;                        // 즐겨찾기 멀티 선택
    final public static int GO_ADD_GROUP = 12;                              // 그룹 추가
    final public static int GO_ADD_USER = 13;                               // 친구 추가
    final public static int GO_DEL_USER = 14;                               // 친구 삭제
    final public static int GO_DEL_GROUP = 15;                              // 그룹 삭제
    final public static int GO_ADD_WRITING = 16;                            // 그룹글 작성
    final public static int GO_ADD_PUSH_ALARM = 27;                         // 푸시 알림 작성
    final public static int GO_PUSH_ALARM_DETAILS = 29;
    final public static int GO_WRITING_DETAILS = 18;                        // 읽지 않은 글 상세보기
    final public static int GO_ADD_BEACON = 30;                             // 비콘 추가
    final public static int GO_DEL_BEACON = 31;                             // 비콘 삭제
    final public static int GO_SELECT_BEACON = 33;                          // 게시글 작성시 선택
    final public static int GO_ADD_BLOCK_USER = 40;                         // 차단유저 추가
    final public static int GO_BLOCK_USER = 41;                             // 차단유저 조회
    final public static int GO_CHATTING = 42;                               // 채팅방
    final public static int GO_ADD_BLOCK_MSG = 38;                          // 차단메시지 추가
    final public static int GO_DEL_BLOCK_MSG = 39;                          // 차단메시지 삭제
    final public static int GO_TAKE_PICTURE = 34;                           // 사진찍기
    final public static int GO_SPEECH = 36;
    final public static int GO_STORE_DETAILS = 44;
    final public static int GO_ADD_STORE = 45;
    final public static int GO_SELECT_USER_BY_ADMIN_ONE = 46;
    final public static int GO_JOIN_APP = 21;                               // 회원가입
    final public static int GO_SEARCH_FRIEND = 22;                          // 친구찾기

    // 상품
    final public static int GO_ADD_STORE_MENU = 48;
    final public static int GO_DEL_STORE_MENU = 49;
    // 쿠폰
    final public static int GO_ADD_COUPON = 50;
    final public static int GO_DEL_COUPON = 51;
    final public static int GO_SELECT_STORE_MENU = 52;
    final public static int GO_SELECT_COUPON = 53;

    // 인증서
    final public static int INPUT_IMG_TITLE = 54;
    final public static int INPUT_VIDEO_TITLE = 55;
    final public static int INPUT_SERVICE_TITLE = 56;
    final public static int INPUT_SERVICE_TITLE2 = 57;
    final public static int INPUT_SERVICE_TITLE3 = 58;

    final public static int GO_MAP_OPTION = 59;
    final public static int GO_PAYMENT_WEB = 60;
    final public static int GO_ADD_CERTIFICATE = 61;
    final public static int GO_CLAUSE = 62;
    final public static int GO_CERTIFICATE = 63;

    // 매장관리
    final public static int GO_STORE_MANAGEMENT = 64;
    final public static int GO_STORE_SETTING = 65;

    //전체 대화방 리스너
    final public static int GO_ENTIRE_CHATTING_ROOM_RESULT_CODE = 32;

    // resultCode
    final public static int GO_CHATTING_MEMBER = 24;
    final public static int RESULT_EXIT_APP = 43;

    //registration
    public static String REQUEST_FRIEND = "com.evdezo.btalk.requestfriend";

    /**
     * These action strings, like REQUEST_FRIEND above, are namespaced under the app package and
     * matched as exact text, so a sender and its receiver must use the same constant. Unlike the
     * codes above they are not final, so any code can reassign them.
     */
    public static String CHATTING_MSG_RECEIVE = "com.evdezo.btalk.chattingmsg";
    public static String CHATTING_MSG_RECEIVE_POPUP = "com.evdezo.btalk.chattingmsg.popup";
    public static String READ_CHATTING_MSG_RECEIVE = "com.evdezo.btalk.readchattingmsg";
    public static String FRIEND_SYNC_RECEIVE = "com.evdezo.btalk.friendsync";
    public static String EXIT_APP = "com.evdezo.btalk.exitapp";
    public static String RESTART_APP = "com.evdezo.btalk.restartapp";
    public static String USER_JOIN_RECEIVE = "com.evdezo.btalk.userjoin";
    public static String MSG_ACTION_CLOSE_RECEIVE = "com.evdezo.btalk.msgaction_close";
    public static String MSG_ACTION_CALL_RECEIVE = "com.evdezo.btalk.msgaction_call";

    // 다운로드 경로
    public static String DOWNLOAD_PATH = "/Evdezo/Downloads/";

    // 타임아웃
    public static int TIMEOUT_CONNECTION_LOGIN = 15 * 1000;            // 15 seconds
    /**
     * Both login timeouts are in milliseconds. Like the other non-final fields, they can be
     * changed at runtime.
     */
    public static int TIMEOUT_SO_LOGIN = 15 * 1000;                    // 15 seconds

    /**
     * Chooses how ImageLoader treats an image; the banner and image pager adapters pass Src.
     */
    public enum ImageType {
        Background,
        Src
    }

    public enum WritingUserType {
        Sender, Receiver, Referencer, Grantor
    }

    public enum WritingUnconfirmedType {
        receiver, referencer, receiver_comment, referencer_comment
    }

    public enum SortMode {
        Individual, Name_by, Group_by, Rank_by, Lastest_by
    }

    public static int UPLOAD_IMAGE_MAX_SIZE = 800;

}
