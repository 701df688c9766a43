/*
 * Runs a single chat screen. It reads the room, the member list and the mode from its launch
 * intent and sets the toolbar title from them. It pages messages into a ChattingAdapter through
 * GetChattingMsgTask, and it sends text, images, files, video, contacts, call requests, memos and
 * map locations through AddChattingMsgTask. A broadcast receiver reloads the newest messages when
 * a push for this room arrives, and it updates read marks. A map fragment shows one marker for the
 * latest located message of each user, and a banner shows the room's newest notice unless the user
 * has dismissed it for good. The field `search` carries paging cursors between `refresh` and
 * `onGetChattingMsg`, and `item` stays null until the first send creates the room.
 */
package com.evdezo.btalk.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.ChattingAdapter;
import com.evdezo.btalk.asyncTask.AddChattingLocationTask;
import com.evdezo.btalk.asyncTask.AddChattingMsgTask;
import com.evdezo.btalk.asyncTask.DownloadFileTask;
import com.evdezo.btalk.asyncTask.GetChattingMsgTask;
import com.evdezo.btalk.asyncTask.GetChattingMsgUserByTask;
import com.evdezo.btalk.asyncTask.GetChattingNoticeTask;
import com.evdezo.btalk.asyncTask.GetChattingRoomTask;
import com.evdezo.btalk.asyncTask.UpdateReadChattingMsgTask;
import com.evdezo.btalk.asyncTask.UpdateUnreadMsgCntTask;
import com.evdezo.btalk.db.DB_Handler;
import com.evdezo.btalk.dialog.SelectMapDialog;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.fragment.ChattingMenuFragment;
import com.evdezo.btalk.memo.DrawNoteBoard;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Emoticon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.SearchChattingMsg;
import com.evdezo.btalk.model.SearchChattingNotice;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.ChattingMapUtil;
import com.evdezo.btalk.myUtils.ChattingPreferOptions;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.EmoticonPagerAdapter;
import com.evdezo.btalk.utils.Converter;
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.SoftKeyboardDectectorView;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
    room_type
    1 : 1대1채팅
    2 : 그룹채팅
    3 : 전체채팅방
    4 : 일대다채팅 (업체상담채팅방)
    5 : 지역단체방

    view_mode
    1 : 전체채팅방
    2 : 친구방 업체방 클릭 시
 */
public class ChattingActivity extends AppCompatActivity implements View.OnClickListener,
        AddChattingMsgTask.IAddChattingMsgListener, GetChattingMsgTask.IGetChattingMsgListener,
        EmoticonPagerAdapter.OnEmoticonListener, AbsListView.OnScrollListener,
        GetChattingRoomTask.IGetChattingRoomListener, TextWatcher,
        UpdateReadChattingMsgTask.IUpdateReadChattingMsgListener, GetChattingNoticeTask.IGetChattingNoticeListener,
        CompoundButton.OnCheckedChangeListener, GetChattingMsgUserByTask.IGetChattingMsgUserByListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener,
        AddChattingLocationTask.IAddChattingLocation, SelectMapDialog.IOnMapSelectListener{

    /**
     * Holds this activity. It is passed as the context to every task, dialog and utility created
     * here.
     */
    private Context mContext;

    /**
     * Local database, opened once in onCreate. Here it only records which notices the user has
     * dismissed permanently, so they are not shown again.
     */
    private DB_Handler dbHandler;

    /**
     * Attachment paths handed to AddChattingMsgTask on every send. onAddChattingMsg clears them
     * after a successful send. The album result replaces imagePath with a new list instead of
     * filling it.
     */
    private ArrayList<String> imagePath = new ArrayList<>();
    private ArrayList<String> filePath = new ArrayList<>();
    private ArrayList<String> videoPath = new ArrayList<>();
    private ArrayList<String> videoThumbnailPath = new ArrayList<>();

    /**
     * Members of a room that does not exist yet. They feed the title in init and the comma-joined
     * member ids in sendMsg while item is null. onCreate overwrites this list with the intent
     * extra, which may be null.
     */
    private ArrayList<User> friendList = new ArrayList<>();
    /**
     * The current room. onCreate replaces it with the intent extra, so it can be null. Null means
     * no room exists yet, and the first successful send fills it from the server response.
     */
    private ChattingRoom item = new ChattingRoom();
    private User userItem = new User();
    /**
     * Paging state shared by refresh and onGetChattingMsg: the first and last ids, the new-refresh
     * direction flag and the last-page flag. clearRefresh swaps it for a fresh object to reset
     * every cursor.
     */
    private SearchChattingMsg search = new SearchChattingMsg();
    /**
     * Defaults to 1 and is overridden by the intent. It is forced to 3 when view_mode is 2, and
     * init may rewrite it to 2 or 4 for new multi-member rooms.
     */
    private int room_type = 1;
    private int view_mode = 1; // 1: 전체채팅방, 2: 친구방, 업체방 클릭 시

    private ImageLoader imageLoader;
    private ImageLoader noticeImageLoader;
    private NotificationManager manager;

    private EmoticonUtil emoticonUtil;
    private ChattingPreferOptions chattingPreferOptions;
    private ChattingMapUtil chattingMapUtil;

    private ArrayList<com.evdezo.btalk.model.Location> locationList = new ArrayList<>();

    /**
     * Set to true in onResume and false in onPause. The receiver checks it so that it clears the
     * notification and marks messages read only while the screen is showing.
     */
    private boolean isVisible = false;

    private ChattingMsgReceiver chattingMsgReceiver;

    private GoogleMap googleMap;
    /**
     * Latest position reported by the map's my-location layer. sendMsg copies it onto each
     * outgoing message as latitude and longitude. While it is null, messages go out without
     * coordinates.
     */
    private Location lastLocation;

    /**
     * refresh and refreshMsgUserBy set this to true, and finish then reports RESULT_OK.
     * isGoEntireChattingRoom takes priority over it in finish.
     */
    private boolean isSendMsg = false;
    private boolean isGoEntireChattingRoom = false;

    private String title;

    private Button btn_send;
    private Button btn_audio;
    private Button btn_emoticon;
    private Button btn_add_attachment;

    private ListView list;
    private View view_chatting;
    private EditText et_msg;
    private DrawerLayout drawer;

    private PopupWindow popup_emoticon;
    private View view_emoticon;
    private ViewPager vp_emoticon;
    private CirclePageIndicator indicator_emoticon;

    private View view_bottom;
    private View view_new_message;
    private TextView tv_msg;
    private TextView tv_user_nm;
    private ImageView iv_profile;

    private View view_map;
    private SupportMapFragment mapFragment;

    /**
     * Selects the number a call request sends: 0 is the login account's phone and 1 is the device
     * number. Its value is the index picked in the chooser dialog.
     */
    private int callMsgType = 0; 

    private View view_notice;
    private View view_notice_btn;
    private TextView tv_notice_msg;
    private TextView tv_notice_user_nm;
    private ToggleButton btn_notice_expand;
    private Button btn_never_open_notice;
    private Button btn_collapse_notice;

    /**
     * Recomputed on every onScroll. It decides whether an incoming message shows the new-message
     * bar or just hides it.
     */
    private boolean isBottomList = true;
    /**
     * Makes visibleMap move the camera to the saved last location only the first time the map is
     * shown.
     */
    private boolean isFirstVisibleMap = true; // 처음 맵이 열리는지 ?
    private ToggleButton toggle_fullscreen;
    /**
     * Map height in pixels when it is not full screen. It stays 0 until the map is ready, so the
     * fullscreen toggle collapses the map to zero height before then.
     */
    private int chattingMapHeight = 0; // 지도를 접었을때 높이

    private MenuItem action_expand_map;
    private MenuItem action_collapse_map;
    private MenuItem action_menu;

    private ChattingMenuFragment mChattingMenuFragment;

    private View view_bottom_root;
    private View view_entrance;
    private TextView tv_chattinglocation;
    private Button btn_entrance;
    private Button btn_mapoption;
    /**
     * Counts the location fixes that moved the camera. Only the first two fixes move it.
     */
    private int myLocationMoveCount = 0;

    /**
     * Markers currently placed by onGetChattingMsgUserBy. A new batch removes every marker already
     * in this list before it appends its own.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();

    private Button btn_close_map;
    private Button btn_go_entire_chatting_room;

    /**
     * Wires views and listeners, reads the launch extras, and then, only when a user is logged in,
     * runs init, registers the receiver and adds the map. The views must be bound before init,
     * because init writes the toolbar and et_msg.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);

        mContext = this;

        setTitle("");

        dbHandler = new DB_Handler(mContext);
        // The handler must be open before any notice lookup or insert in onGetChattingNotice or
        // onClick.
        dbHandler.open();

        // Two loaders: profile pictures for the new-message bar fall back to no_profile, and
        // notice attachments are resized to 120dp wide.
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        noticeImageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        noticeImageLoader.setResize(true);
        noticeImageLoader.setImageWidth(ScreenUtil.getDpToPix(mContext, 120));

        manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        emoticonUtil = new EmoticonUtil(mContext);
        chattingPreferOptions = new ChattingPreferOptions(mContext);

        Intent it = getIntent();
        // Missing extras come back as null. friendList, item and userItem therefore lose their
        // field initialisers and can all be null afterwards.
        friendList = (ArrayList<User>)it.getSerializableExtra("friendList");
        item = (ChattingRoom)it.getSerializableExtra("item");
        userItem = (User)it.getSerializableExtra("userItem");
        room_type = it.getIntExtra("room_type", 1);
        view_mode = it.getIntExtra("view_mode", 1);
        room_title = it.getStringExtra("room_title");
        friend_room_fl = it.getStringExtra("friend_room_fl");
        store_room_fl = it.getStringExtra("store_room_fl");

        // When a room object is supplied, its friend and store flags replace the ones passed as
        // separate extras.
        if(item != null){
            friend_room_fl = item.getFriend_room_fl();
            store_room_fl = item.getStore_room_fl();
        }

        // Mode 2 forces room_type 3, so refresh, init and sendMsg all take their type-3 branches
        // for this screen.
        if(view_mode == 2){
            room_type = 3;
        }

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Displays an Up icon (<-)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        btn_audio = (Button)findViewById(R.id.btn_audio);
        btn_audio.setOnClickListener(this);

        view_chatting = findViewById(R.id.view_chatting);

        btn_close_map = (Button)findViewById(R.id.btn_close_map);
        btn_close_map.setOnClickListener(this);

        toggle_fullscreen = (ToggleButton)findViewById(R.id.toggle_fullscreen);
        toggle_fullscreen.setOnCheckedChangeListener(this);

        btn_go_entire_chatting_room = (Button)findViewById(R.id.btn_go_entire_chatting_room);
        btn_go_entire_chatting_room.setOnClickListener(this);

        et_msg = (EditText)findViewById(R.id.et_msg);
        et_msg.addTextChangedListener(this);

        drawer = (DrawerLayout)findViewById(R.id.drawer);

        list = (ListView)findViewById(android.R.id.list);
        list.setOnScrollListener(this);

        btn_emoticon = (Button)findViewById(R.id.btn_emoticon);
        btn_emoticon.setOnClickListener(this);

        btn_add_attachment = (Button)findViewById(R.id.btn_add_attachment);
        btn_add_attachment.setOnClickListener(this);

        View emoticonView = getLayoutInflater().inflate(R.layout.popup_emoticon, null);
        popup_emoticon = new PopupWindow(emoticonView, ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        view_emoticon = emoticonView.findViewById(R.id.view_emoticon);

        EmoticonPagerAdapter emoticonPagerAdapter = new EmoticonPagerAdapter(mContext, emoticonUtil.getEmoticonList(), this);

        vp_emoticon = (ViewPager)emoticonView.findViewById(R.id.vp_emoticon);
        vp_emoticon.setAdapter(emoticonPagerAdapter);

        indicator_emoticon = (CirclePageIndicator)emoticonView.findViewById(R.id.indicator_emoticon);
        indicator_emoticon.setViewPager(vp_emoticon);

        view_bottom = findViewById(R.id.view_bottom);
        view_new_message = findViewById(R.id.view_new_message);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        tv_user_nm = (TextView)findViewById(R.id.tv_user_nm);
        iv_profile = (ImageView)findViewById(R.id.iv_profile);

        view_map = findViewById(R.id.view_map);

        view_notice = findViewById(R.id.view_notice);
        view_notice_btn = findViewById(R.id.view_notice_btn);
        tv_notice_msg = (TextView)findViewById(R.id.tv_notice_msg);
        tv_notice_user_nm = (TextView)findViewById(R.id.tv_notice_user_nm);
        iv_notice_attachment = (ImageView)findViewById(R.id.iv_notice_attachment);
        iv_video_play = (ImageView)findViewById(R.id.iv_video_play);
        btn_notice_expand = (ToggleButton) findViewById(R.id.btn_notice_expand);
        btn_notice_expand.setOnCheckedChangeListener(this);
        btn_never_open_notice = (Button)findViewById(R.id.btn_never_open_notice);
        btn_never_open_notice.setOnClickListener(this);
        btn_collapse_notice = (Button)findViewById(R.id.btn_collapse_notice);
        btn_collapse_notice.setOnClickListener(this);

        view_bottom_root = findViewById(R.id.view_bottom_root);
        view_entrance = findViewById(R.id.view_entrance);
        tv_chattinglocation = (TextView)findViewById(R.id.tv_chattinglocation);
        btn_entrance = (Button)findViewById(R.id.btn_entrance);
        btn_entrance.setOnClickListener(this);
        btn_mapoption = (Button)findViewById(R.id.btn_mapoption);
        btn_mapoption.setOnClickListener(this);

        // An invisible full-screen view that reports when the soft keyboard appears or disappears.
        // When it appears, the emoticon panel is resized to the keyboard height plus 16dp. The
        // Handler post defers that change to a later turn of the main loop.
        final SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
        addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        view_emoticon.setLayoutParams(new LinearLayout.LayoutParams(
                                ScreenUtil.getScreenWidth(mContext), softKeyboardDecector.getKeyboardHeight() + ScreenUtil.getDpToPix(mContext, 16)));
                    }
                });
            }
        });
        // Hiding the keyboard also closes the emoticon popup, because the popup is opened together
        // with the keyboard in onClick.
        softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                if(popup_emoticon.isShowing())
                    popup_emoticon.dismiss();
            }
        });

        // No logged-in user: the screen hands over to LogoActivity and returns before the receiver
        // is created. That is why onDestroy checks chattingMsgReceiver for null before it
        // unregisters.
        if(MainApplication.mUser == null){
            Intent intent = new Intent(mContext, LogoActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        init();

        // One receiver handles both new-message and read-receipt broadcasts. It stays registered
        // until onDestroy, so broadcasts are handled even while the activity is paused.
        chattingMsgReceiver = new ChattingMsgReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(StaticValues.CHATTING_MSG_RECEIVE);
        iFilter.addAction(StaticValues.READ_CHATTING_MSG_RECEIVE);
        registerReceiver(chattingMsgReceiver, iFilter);

        // The map loads asynchronously. Its callback stores googleMap, turns on the my-location
        // layer and registers this activity for location and marker events. It also creates
        // chattingMapUtil, which refreshMsgUserBy needs before it does anything, and then places
        // markers for any messages already loaded.
        mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.view_map_content, mapFragment).commit();

        if(mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if(map != null){
                        googleMap = map;
                        map.setMyLocationEnabled(true);
                        map.getUiSettings().setZoomControlsEnabled(true);
                        map.setOnMyLocationChangeListener(ChattingActivity.this);
                        map.setOnMarkerClickListener(ChattingActivity.this);

                        chattingMapUtil = new ChattingMapUtil(mContext, map, item);

                        // Collapsed map height is half the chat area minus 80dp. For example, an
                        // 1800px chat area at density 2 gives 900 - 160 = 740px.
                        chattingMapHeight = view_chatting.getHeight()/2 - ScreenUtil.getDpToPix(mContext, 80);

                        refreshMsgUserBy();
                    }
                }
            });
        }
    }

    /**
     * Unregisters the receiver registered in onCreate. The field is null when onCreate bailed out
     * to LogoActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(chattingMsgReceiver != null) {
            unregisterReceiver(chattingMsgReceiver);
        }
    }

    /**
     * Sets the toolbar title and subtitle and starts loading. It has two paths: no room yet, which
     * builds titles from friendList, and an existing room, which restores the draft and loads
     * messages and the notice. onGetChattingRoom and setFriendList call it again.
     */
    public void init(){
        if(item == null){
            if(friendList != null && friendList.size() > 0){
                title = "";
                // Several members: nicknames are joined with commas for the subtitle. For example,
                // Kim and Lee give "Kim,Lee". Room types 3 and 4 are kept, and any other value
                // becomes 2.
                if(friendList.size() > 1){
                    for(int i = 0; i < friendList.size(); i++){
                        if(i > 0) {
                            title += ",";
                        }
                        title += friendList.get(i).getNickname();
                    }

                    if(room_type == 3){
                        getSupportActionBar().setTitle(getString(R.string.individual_chatting) + " " + friendList.size());
                    }else if(room_type == 4){
                        if(room_title == null){
                            getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + friendList.size() + " ("+ getString(R.string.room_manager) +")");
                        }else{
                            getSupportActionBar().setTitle(room_title + " " + friendList.size() + " ("+ getString(R.string.room_manager) +")");
                        }
                        room_type = 4;
                    }else{
                        getSupportActionBar().setTitle(getString(R.string.group_chatting) + " " + friendList.size());
                        room_type = 2;
                    }
                    getSupportActionBar().setSubtitle(title);
                }else{
                    title = friendList.get(0).getNickname();

                    if(room_type == 3){
                        getSupportActionBar().setTitle(getString(R.string.individual_chatting) + " " + friendList.size());
                        getSupportActionBar().setSubtitle(friendList.get(0).getNickname());
                    }else if(room_type == 4){
                        if(room_title == null) {
                            getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + friendList.size() + " (" + getString(R.string.room_manager) + ")");
                        }else{
                            getSupportActionBar().setTitle(room_title + " (" + getString(R.string.room_manager) + ")");
                        }
                        getSupportActionBar().setSubtitle(friendList.get(0).getNickname());
                    }
                    else{
                        getSupportActionBar().setTitle(friendList.get(0).getNickname());
                    }
                }

                // The side menu fragment is added for a new room only when there are members. Its
                // room argument is null until a send creates the room.
                mChattingMenuFragment = ChattingMenuFragment.newInstance(null, friendList, friend_room_fl, store_room_fl);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_chatting_menu, mChattingMenuFragment).commit();
            }

            initChattingLocation();
        }else{
            // Restores the unsent draft that onTextChanged saved for this room id. Emoticon markup
            // is re-rendered and the cursor is placed at the end.
            String prevMsg = chattingPreferOptions.getMsg(item.getId());
            if(prevMsg != null && !prevMsg.equals("")){
                et_msg.setText(prevMsg);
                emoticonUtil.setEmoticon(et_msg);
                et_msg.setSelection(prevMsg.length());
            }

            if(item.getRoom_type() == 1){
                getSupportActionBar().setTitle(item.getMember_nm());
            }else if(item.getRoom_type() == 2){
                getSupportActionBar().setTitle(getString(R.string.group_chatting) + " " + item.getMember_cnt());
                getSupportActionBar().setSubtitle(item.getMember_nms());
            }else if(item.getRoom_type() == 3){
                getSupportActionBar().setTitle(getString(R.string.individual_chatting) + " " + item.getMember_cnt());
                getSupportActionBar().setSubtitle(item.getMember_nms());
            }else if(item.getRoom_type() == 4){
                // Consult room opened without a specific customer. The owner, whose user id equals
                // the logged-in id, gets the room-manager suffix. An empty or blank title falls
                // back to the generic consult label.
                if(userItem == null){
                    if(item.getUser_id() == MainApplication.mUser.getId()){
                        if(item.getTitle() == null || item.getTitle().trim().equals("")) {
                            getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + item.getMember_cnt() + " (" + getString(R.string.room_manager) + ")");
                        }else{
                            getSupportActionBar().setTitle(item.getTitle() + " " + item.getMember_cnt() + " (" + getString(R.string.room_manager) + ")");
                        }
                    }else{
                        if(item.getTitle() == null || item.getTitle().trim().equals("")) {
                            getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + item.getMember_cnt());
                        }else{
                            getSupportActionBar().setTitle(item.getTitle() + " " + item.getMember_cnt());
                        }
                    }
                    getSupportActionBar().setSubtitle(item.getMember_nms());
                }else{
                    if(item.getUser_id() == MainApplication.mUser.getId()){
                        btn_go_entire_chatting_room.setVisibility(View.VISIBLE);

                        getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + 2 + " (" + getString(R.string.room_manager) + ")");
                        if(item.getTitle() == null || item.getTitle().trim().equals("")) {
                            getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + 2 + " (" + getString(R.string.room_manager) + ")");
                        }else{
                            getSupportActionBar().setTitle(item.getTitle() + " " + 2 + " (" + getString(R.string.room_manager) + ")");
                        }
                    }else{
                        if(item.getTitle() == null || item.getTitle().trim().equals("")) {
                            getSupportActionBar().setTitle(getString(R.string.consult_chatting) + " " + 2);
                        }else{
                            getSupportActionBar().setTitle(item.getTitle() + " " + 2);
                        }
                    }
                    getSupportActionBar().setSubtitle(userItem.getNickname());
                }
            }else if(item.getRoom_type() == 5){
                getSupportActionBar().setTitle("지역단체방");
                getSupportActionBar().setSubtitle(item.getTitle());
            }

            // A launch as room type 3 overrides every title set above. The count comes from
            // friendList, or 1 when no list was passed.
            if(room_type == 3){
                if(friendList == null){
                    getSupportActionBar().setTitle(getString(R.string.individual_chatting) + " 1");
                }else{
                    getSupportActionBar().setTitle(getString(R.string.individual_chatting) + " " + friendList.size());
                }
                getSupportActionBar().setSubtitle(item.getMember_nm());
            }

            // Loads in the older-page direction. This lets onGetChattingMsg mark the last page
            // when the first batch is smaller than the limit.
            search.setNewRefreshing(false);

            refresh(false);

            // The side menu fragment is added for an existing room only when it carries the
            // location flag.
            if("Y".equals(item.getLocation_fl())){
                mChattingMenuFragment = ChattingMenuFragment.newInstance(item, null, friend_room_fl, store_room_fl);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_chatting_menu, mChattingMenuFragment).commit();
            }

            initChattingLocation();

            refreshNotice();
        }

        // The friend-room flag sets a fixed subtitle label. The store-room check runs after it, so
        // when both flags are "Y" the store label wins.
        if(("Y".equals(friend_room_fl) && !"Y".equals(store_room_fl)) || (item != null && "Y".equals(item.getFriend_room_fl()))){
            getSupportActionBar().setSubtitle("친구방");
        }

        if("Y".equals(store_room_fl) || (item != null && "Y".equals(item.getStore_room_fl()))){
            getSupportActionBar().setSubtitle("업체방");
        }
    }

    /**
     * room_title comes only from the intent. The two flags come from the intent or from item, and
     * sendMsg copies them onto every outgoing message.
     */
    private String room_title;
    private String friend_room_fl;
    private String store_room_fl;

    /**
     * An existing room with none of the location, friend or store flags hides the bottom bar and
     * the menu action. Every other case shows them. action_menu is null until onCreateOptionsMenu
     * runs, which is why that method calls this again.
     */
    public void initChattingLocation(){
        if(item != null && !"Y".equals(item.getLocation_fl()) && !"Y".equals(item.getFriend_room_fl()) && !"Y".equals(item.getStore_room_fl())){
            if(action_menu != null) action_menu.setVisible(false);

            view_bottom_root.setVisibility(View.GONE);

            if(item != null){
                tv_chattinglocation.setText(item.getTitle());
            }
        }else{
            if(action_menu != null) action_menu.setVisible(true);

            view_bottom_root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the emoticon size to 16dp before inserting, so the emoticon matches the input text.
     */
    @Override
    public void onEmoticonSelected(Emoticon emoticon) {
        emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(mContext, 16));
        emoticonUtil.insertEmoticon(et_msg, emoticon);
    }

    /**
     * Collects, per user, the last message in adapter order that has coordinates, and passes the
     * result on to place markers. It returns early, without touching isSendMsg, until the map
     * callback has created chattingMapUtil.
     */
    public void refreshMsgUserBy(){
        if(chattingMapUtil == null) return;

        if(list.getAdapter() != null) {
            ArrayList<ChattingMsg> items = new ArrayList<>();
            ArrayList<ChattingMsg> arrayList = ((ChattingAdapter) list.getAdapter()).getItems();

            // newest message per user
            for(int i = arrayList.size() - 1; i >= 0; i--){
                ChattingMsg chattingMsg = arrayList.get(i);

                // A message at latitude and longitude 0,0 counts as already taken and is skipped.
                // So is any user already collected. Example, walking from the end of [A(1,2),
                // B(0,0), A(3,4)]: A(3,4) is kept, B is skipped and A(1,2) is skipped, leaving
                // [A(3,4)].
                boolean isMySend = chattingMsg.getLatitude() == 0 && chattingMsg.getLongitude() == 0; //위도, 경도 정보 없을때는패스
                for(int j = 0; j < items.size(); j++){
                    if(chattingMsg.getUser_id() == items.get(j).getUser_id()){
                        isMySend = true;
                        break;
                    }
                }

                if(!isMySend){
                    items.add(chattingMsg);
                }
            }

            if(items.size() > 0) {
                onGetChattingMsgUserBy(items);
            }
        }

        // 무조건 마커 만든다고 가정
        isSendMsg = true;
    }

    /**
     * Builds the marker options on a background thread and adds them to the map on the main
     * thread. Only messages whose map flag is "Y" get a marker. The camera move below runs at
     * once, without waiting for the task. Its zoom of -1 keeps the current zoom level.
     */
    @Override
    public void onGetChattingMsgUserBy(final ArrayList<ChattingMsg> items) {
        if(items != null && items.size() > 0) {
            new AsyncTask<Void, Void, ArrayList<MarkerOptions>>() {

                // Kept parallel to the returned options list, so that index j tags marker j with
                // its own message for onMarkerClick. AsyncTask makes the writes in doInBackground
                // visible in onPostExecute.
                private ArrayList<ChattingMsg> placedItems = new ArrayList<>();

                @Override
                protected ArrayList<MarkerOptions> doInBackground(Void... params) {
                    ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if(chattingMapUtil != null && "Y".equals(items.get(i).getMap_fl())) {
                            markerOptionsList.add(chattingMapUtil.addMarker(items.get(i), false));
                            placedItems.add(items.get(i));
                        }
                    }
                    return markerOptionsList;
                }

                @Override
                protected void onPostExecute(ArrayList<MarkerOptions> markerOptionsList) {
                    super.onPostExecute(markerOptionsList);
                    ArrayList<Marker> newMarkerList = new ArrayList<>();

                    if(googleMap != null){
                            // Z-index falls with the index. With three markers they get 3, 2 and
                            // 1, so earlier items draw on top.
                            for(int j = 0; j < markerOptionsList.size(); j++){
                                Marker marker = googleMap.addMarker(markerOptionsList.get(j));
                                marker.setTag(placedItems.get(j));
                                marker.setZIndex(markerOptionsList.size() - j);
                                newMarkerList.add(marker);
                            }

                        // Removes every marker already listed, then appends the new batch.
                        if(markerList.size() > 0){
                            for(int k = 0; k < markerList.size(); k++){
                                markerList.get(k).remove();
                            }
                        }
                        markerList.addAll(newMarkerList);
                    }
                }
            }.execute();

            // 카메라 이동
            moveCamera(new LatLng(items.get(0).getLatitude(), items.get(0).getLongitude()), -1); //첫메시지로 이동
        }
    }

    /**
     * Asks for the room's single newest notice that is not deleted. The answer arrives in
     * onGetChattingNotice.
     */
    public void refreshNotice(){
        if(item != null){
            SearchChattingNotice search = new SearchChattingNotice();
            search.setDel_fl("N");
            search.setChatting_room_id(item.getId());
            search.setLimit(1);
            new GetChattingNoticeTask(mContext, search, this).execute();
        }
    }

    private ImageView iv_notice_attachment;
    private ImageView iv_video_play;

    /**
     * Fills the notice banner for one message. Each type n and its n+50 variant are handled alike.
     * isExpanded decides whether the attachment image, the author line and the buttons show, and
     * sets the top padding to 4dp when expanded or 12dp when collapsed.
     */
    private void initChattingNotice(final ChattingMsg chattingMsg, boolean isExpanded){
        tv_notice_user_nm.setText(chattingMsg.getNickname() + " "+getString(R.string.register));

        if(chattingMsg.getMsg_type() == 1 || chattingMsg.getMsg_type() == 51){
            tv_notice_msg.setText(chattingMsg.getMsg());
            iv_notice_attachment.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
        }else if(chattingMsg.getMsg_type() == 2 || chattingMsg.getMsg_type() == 52){
            tv_notice_msg.setText(getString(R.string.register_image));
            // Server file URLs are built by formatting the base_url string with "/" plus the
            // stored relative path.
            final String img_url = getString(R.string.base_url, "/" + chattingMsg.getAttachment());
            noticeImageLoader.DisplayImage(img_url, iv_notice_attachment);
            iv_notice_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a one-element array, so the position loop always ends at 0.
                    Intent intent = new Intent(mContext, PhotoDetailsActivity.class);
                    String[] imagePaths = new String[]{chattingMsg.getAttachment()};
                    int position = 0;
                    for(int i = 0; i < imagePaths.length; i++){
                        if(imagePaths[i].equals(chattingMsg.getAttachment())){
                            position = i;
                        }
                    }
                    intent.putExtra("position", position);
                    intent.putExtra("imagePaths", imagePaths);
                    startActivity(intent);
                }
            });

            if(isExpanded){
                iv_notice_attachment.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.GONE);
            }
        }else if(chattingMsg.getMsg_type() == 3 || chattingMsg.getMsg_type() == 53){
            tv_notice_msg.setText(getString(R.string.register_file) + "\n" + chattingMsg.getAttachment_nm());
            tv_notice_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getString(R.string.base_url, "/"+chattingMsg.getAttachment());
                    new DownloadFileTask(mContext, url, chattingMsg.getAttachment_nm()).execute();
                }
            });

            iv_notice_attachment.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
        }else if(chattingMsg.getMsg_type() == 4 || chattingMsg.getMsg_type() == 54){
            tv_notice_msg.setText(getString(R.string.register_map));
            String img_url = getString(R.string.base_url, "/"+chattingMsg.getAttachment());
            noticeImageLoader.DisplayImage(img_url, iv_notice_attachment);
            iv_notice_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chattingMsg.getAttachment_nm() != null) {
                        // The map attachment name holds "label,latitude,longitude". For example,
                        // "Office,37.5,127.0" becomes geo:0,0?q=37.5,127.0(Office). The intent is
                        // limited to the maps app package, and resolveActivity keeps startActivity
                        // from running when no such app is installed.
                        String[] values = chattingMsg.getAttachment_nm().split(",");
                        String label = values[0];
                        String latitude = values[1];
                        String longitude = values[2];

                        Uri uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + label + ")");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.google.android.apps.maps");

                        // Make sure there is an app to handle this action.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            });

            if(isExpanded){
                iv_notice_attachment.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.GONE);
            }
        }else if(chattingMsg.getMsg_type() == 5 || chattingMsg.getMsg_type() == 55){
            // For a call request the attachment name is a phone number. Tapping opens the dialer
            // prefilled with it, and ACTION_DIAL does not place the call itself.
            tv_notice_msg.setText(getString(R.string.register_file) + "\n" + PhoneNumberUtils.formatNumber(chattingMsg.getAttachment_nm()));
            tv_notice_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+chattingMsg.getAttachment_nm()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
            });
            iv_notice_attachment.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
        }else if(chattingMsg.getMsg_type() == 6 || chattingMsg.getMsg_type() == 56){
            tv_notice_msg.setText(getString(R.string.register_movie));
            // A video notice shows its thumbnail from the etc field. Tapping downloads the video
            // file itself.
            String url = getString(R.string.base_url, "/" + chattingMsg.getEtc());
            noticeImageLoader.DisplayImage(url, iv_notice_attachment);
            iv_notice_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DownloadFileTask(mContext, getString(R.string.base_url, "/"+chattingMsg.getAttachment()), chattingMsg.getAttachment_nm()).execute();
                }
            });
            if(isExpanded) {
                iv_notice_attachment.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.VISIBLE);
            }
        }else if(chattingMsg.getMsg_type() == 7 || chattingMsg.getMsg_type() == 57) {
            // The contact attachment is the JSON with DISPLAY_NAME and NUMBER built in
            // onActivityResult. Tapping opens the contact-insert screen prefilled with both. If
            // the JSON fails to parse, the text and the click handler keep their earlier state.
            if(chattingMsg.getAttachment_nm() != null && !chattingMsg.getAttachment_nm().equals("")) {
                try {
                    JSONObject contactsObject = new JSONObject(chattingMsg.getAttachment_nm());
                    final String DISPLAY_NAME = contactsObject.getString("DISPLAY_NAME");
                    final String NUMBER = contactsObject.getString("NUMBER");
                    tv_notice_msg.setText(DISPLAY_NAME);
                    tv_notice_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            Bundle bundle = new Bundle();
                            bundle.putString(ContactsContract.Intents.Insert.PHONE, NUMBER);
                            bundle.putString(ContactsContract.Intents.Insert.NAME, DISPLAY_NAME);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            iv_notice_attachment.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
        }

        // Collapsing hides the attachment views for every type, overriding the per-type visibility
        // set above.
        if(isExpanded){
            tv_notice_msg.setPadding(0, ScreenUtil.getDpToPix(mContext, 4), 0, 0);
            tv_notice_user_nm.setVisibility(View.VISIBLE);
            view_notice_btn.setVisibility(View.VISIBLE);
        }else{
            tv_notice_msg.setPadding(0, ScreenUtil.getDpToPix(mContext, 12), 0, 0);
            tv_notice_user_nm.setVisibility(View.GONE);
            view_notice_btn.setVisibility(View.GONE);
            iv_notice_attachment.setVisibility(View.GONE);
            iv_video_play.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the newest notice collapsed, unless its id is stored as dismissed. In that case the
     * method returns and the banner's visibility stays as it was. The message is kept in the
     * banner's tag for the expand toggle and the dismiss button.
     */
    @Override
    public void onGetChattingNotice(ArrayList<ChattingMsg> items) {
        if(items != null && items.size() > 0){
            ChattingMsg chattingMsg = items.get(0);

            if(dbHandler.select_ChattingNotice(chattingMsg.getId())) return;

            view_notice.setTag(chattingMsg);
            initChattingNotice(chattingMsg, false);
            view_notice.setVisibility(View.VISIBLE);
        }else{
            view_notice.setVisibility(View.GONE);
        }
    }

    /**
     * Resets paging by replacing search and detaching the adapter, so the next response builds a
     * new adapter from scratch in the new-refresh direction.
     */
    public void clearRefresh(){
        search = new SearchChattingMsg();
        search.setNewRefreshing(true);
        list.setAdapter(null);
        refresh(true);
    }

    /**
     * Set by refresh and cleared when a message response arrives. It stops repeated onScroll calls
     * at the top from starting overlapping loads.
     */
    private boolean isLoading = false;

    /**
     * Loads one page of messages for the current room. It does nothing while a load is running or
     * before a room exists. The cursor ids and the direction flag that earlier responses stored on
     * search travel with the query.
     */
    public void refresh(boolean showProgress){
        if(isLoading || item == null) return;

        isLoading = true;
        search.setLimit(StaticValues.CHATTING_LIMIT);
        search.setDel_fl("N");
        search.setChatting_room_id(item.getId());
        search.setRoom_type(item.getRoom_type());
        search.setOrder_by("A.id DESC");

        // A multi-member type-3 launch, or mode 2, queries with the screen's room_type instead of
        // the room's own type.
        if((friendList != null && friendList.size() > 1 && room_type == 3) || view_mode == 2){
            search.setRoom_type(room_type); //전체채팅방과 같은 역할을 할 수 있도록 3으로 넣어준다.
        }

        // A consult room opened for one customer narrows the query to that member.
        if(item != null && item.getRoom_type() == 4 && userItem != null){
            search.setMember_id(Long.valueOf(userItem.getUser_id()));
        }
        search.setView_mode(view_mode);
        new GetChattingMsgTask(mContext, search, showProgress, this).execute();
        isSendMsg = true;
    }

    public void refreshChattingRoom(){
        if(item != null) {
            ChattingRoom search = new ChattingRoom();
            search.setDel_fl("N");
            search.setId(item.getId());
            new GetChattingRoomTask(mContext, search, this).execute();
        }
    }

    /**
     * Adopts the first returned room and rebuilds titles and loading through init.
     */
    @Override
    public void onGetChattingRoom(ArrayList<ChattingRoom> items) {
        if(items != null && items.size() > 0) {
            item = items.get(0);
            init();
        }
    }

    /**
     * Merges a page into the list. An empty page changes nothing except clearing isLoading. An
     * older-page fetch smaller than the limit marks the last page; with a limit of 20, a fetch of
     * 7 sets it. The first page builds the adapter and both cursors. Later new-refresh pages
     * append at the end and move first_id, and older pages insert at the front and move last_id.
     */
    @Override
    public void onGetChattingMsg(ArrayList<ChattingMsg> items, boolean isInit) {
        if(items != null && items.size() > 0){
            if(!search.isNewRefreshing()){
                if(items.size() < StaticValues.CHATTING_LIMIT) {
                    search.setLastPage(true);
                }
            }

            if(list.getAdapter() == null){
                search.setFirst_id(items.get(items.size() - 1).getId());
                search.setLast_id(items.get(0).getId());
                ChattingAdapter adapter = new ChattingAdapter(mContext, items, item);
                list.setAdapter(adapter);
            }else{
                if(search.isNewRefreshing()){
                    search.setFirst_id(items.get(items.size() - 1).getId());
                    // If headers or footers are attached, the ListView wraps the adapter, so the
                    // ChattingAdapter is unwrapped before items are added.
                    if(list.getAdapter() instanceof HeaderViewListAdapter){
                        ((ChattingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).addAll(items);
                    }else{
                        ((ChattingAdapter) list.getAdapter()).addAll(items);
                    }
                }else{
                    search.setLast_id(items.get(0).getId());
                    if(list.getAdapter() instanceof HeaderViewListAdapter){
                        ((ChattingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).addAll(0, items);
                    }else{
                        ((ChattingAdapter) list.getAdapter()).addAll(0, items);
                    }
                }
            }

            // In group rooms, the logged-in user's own read mark is applied to the loaded
            // messages.
            if(MainApplication.mUser != null && item != null && item.getRoom_type() == 2){
                if(list.getAdapter() != null) {
                    ((ChattingAdapter) list.getAdapter()).readMsg(String.valueOf(MainApplication.mUser.getId()));
                }
            }

            // The first load scrolls to the last row after 400ms, which gives the list time to
            // take the new items.
            if(isInit){
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.setSelection(((ChattingAdapter)list.getAdapter()).getCount() - 1);
                    }
                }, 400);
            }

            // Markers follow the loaded messages, so they are rebuilt after every page.
            refreshMsgUserBy();
        }
        isLoading = false;
    }

    /**
     * Up finishes the screen. The switch then handles the map and drawer actions, and every item
     * still goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        switch (item.getItemId()){
            case android.R.id.home:
                break;
            case R.id.action_collapse_map:
                visibleMap(false);
                break;
            case R.id.action_expand_map:
                visibleMap(true);
                break;
            case R.id.action_menu:
                drawer.openDrawer(Gravity.RIGHT);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the menu items and applies the saved map visibility. visibleMap writes
     * action_expand_map, so it can only run after the menu is inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chatting, menu);

        action_expand_map = menu.findItem(R.id.action_expand_map);
        action_collapse_map = menu.findItem(R.id.action_collapse_map);
        action_menu = menu.findItem(R.id.action_menu);

        visibleMap(MainApplication.mPreferOptions.getVisibleChattingMap());
        if(item != null){
            initChattingLocation();
        }

        return true;
    }

    /**
     * An open right drawer is closed first. Only otherwise does back leave the screen.
     */
    @Override
    public void onBackPressed(){
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The notice toggle re-renders the banner expanded or collapsed. The fullscreen toggle
     * switches the map between match-parent height and chattingMapHeight.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.btn_notice_expand:
                ChattingMsg chattingMsg = (ChattingMsg)view_notice.getTag();
                if(chattingMsg != null) {
                    initChattingNotice(chattingMsg, isChecked);
                }
                break;
            case R.id.toggle_fullscreen:
                if(isChecked){
                    view_map.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }else{
                    view_map.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chattingMapHeight));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches every button click. The send button posts a text message, type 1.
     */
    @Override
    public void onClick(View v) {
        AlertDialog alertDialog;
        switch (v.getId()){
            case R.id.btn_send:
                sendMsg(1);
                break;
			// Starts speech recognition in the device's default locale. The text comes back in
			// onActivityResult. Without a recognizer, startActivityForResult throws
			// ActivityNotFoundException and a toast is shown instead.
			case R.id.btn_audio:
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_please));
                try {
                    startActivityForResult(i, StaticValues.GO_SPEECH);
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.show(mContext, getString(R.string.unavailable_stt));
                    ex.getStackTrace();
                }
                break;
            // Opens the keyboard first. The keyboard-shown callback in onCreate then sizes the
            // emoticon panel that drops down under the input bar.
            case R.id.btn_emoticon:
                KeyboardUtil.show(mContext, et_msg);
                popup_emoticon.showAsDropDown(view_bottom);
                break;
            // Attachment chooser. The choice is matched by comparing the selected label with each
            // string, not by its index.
            case R.id.btn_add_attachment:
                final String image = getString(R.string.image);
                final String take_picture = getString(R.string.take_picture);
                final String file = getString(R.string.file);
                final String memo = getString(R.string.memo);
                final String call_request = getString(R.string.call_request);
                final String video = getString(R.string.video);
                final String contacts = getString(R.string.contacts);

                final String[] menus;

                menus = new String[]{image,take_picture,file, getString(R.string.map), call_request, video, contacts, memo};

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(image.equals(menus[which])){
                            // Album picker for up to 20 images in 3 columns, with camera access.
                            // imagePath is passed as the preselection, and the result arrives
                            // under Define.ALBUM_REQUEST_CODE.
                            FishBun.with((Activity) mContext)
                                    .setPickerCount(20)
                                    .setPickerSpanCount(3)
                                    .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                                    .textOnImagesSelectionLimitReached("Limit Reached!")
                                    .textOnNothingSelected("Nothing Selected")
                                    .setArrayPaths(imagePath)
                                    .setButtonInAlbumActiviy(true)
                                    .setCamera(true)
                                    .startAlbum();
                        }else if(take_picture.equals(menus[which])){
                            ImageUtil.takePicture(mContext);
                        }else if(file.equals(menus[which])){
                            // Both branches open a get-content picker for any MIME type. The
                            // result arrives as GO_SELECT_FILE.
                            if (Build.VERSION.SDK_INT >= 19) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intent, StaticValues.GO_SELECT_FILE);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                startActivityForResult(intent, StaticValues.GO_SELECT_FILE);
                            }
                        }else if(getString(R.string.map).equals(menus[which])){
                            SelectMapDialog mapDialog = new SelectMapDialog(ChattingActivity.this, ChattingActivity.this);
                            mapDialog.show(getSupportFragmentManager(), "picker_address_map");
                        }else if(call_request.equals(menus[which])){
                            // If the login phone equals the device number, the request is sent
                            // with the login number at once. Otherwise the user picks one, and the
                            // picked index (0 login, 1 device) becomes callMsgType.
                            if(MainApplication.mUser.getPhone().equals(DeviceUtil.getMyPhoneNumber(mContext))){
                                callMsgType = 0;
                                sendMsg(5);
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setItems(new String[]{getString(R.string.login_phone_number), getString(R.string.device_phone_number)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callMsgType = which;
                                        sendMsg(5);
                                    }
                                });
                                builder.create().show();
                            }
                        }else if(video.equals(menus[which])){
                            // Up to API 19, an openable get-content request for video is used.
                            // Above it, the media store's video picker is used.
                            if (Build.VERSION.SDK_INT <= 19) {
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent, StaticValues.GO_SELECT_VIDEO);
                            } else if (Build.VERSION.SDK_INT > 19) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, StaticValues.GO_SELECT_VIDEO);
                            }
                        }else if(contacts.equals(menus[which])){
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                            startActivityForResult(intent, StaticValues.GO_SELECT_CONTACTS);
                        }else if(memo.equals(menus[which])){
                            Intent intent = new Intent(mContext, DrawNoteBoard.class);
                            startActivityForResult(intent, StaticValues.GO_MEMO);
                        }
                    }
                });

                alertDialog = builder.create();
                alertDialog.show();
                break;
            // Stores the notice id locally, so onGetChattingNotice skips it from now on. It then
            // collapses and hides the banner.
            case R.id.btn_never_open_notice:
                ChattingMsg chattingMsg = (ChattingMsg)view_notice.getTag();
                if(chattingMsg != null) {
                    dbHandler.insertChattingNotice(chattingMsg.getId());
                }
                btn_notice_expand.setChecked(false);
                view_notice.setVisibility(View.GONE);
                view_notice_btn.setVisibility(View.GONE);
                break;
            case R.id.btn_collapse_notice:
                btn_notice_expand.setChecked(false);
                view_notice_btn.setVisibility(View.GONE);
                break;
            // Requests entry into the room's location. The outcome is handled in
            // onAddChattingLocation.
            case R.id.btn_entrance:
                ChattingLocation chattingLocation = new ChattingLocation();
                chattingLocation.setId(item.getChattinglocation_id());
                new AddChattingLocationTask(mContext, chattingLocation, this).execute();
                break;
            case R.id.btn_mapoption:
                Intent intent = new Intent(mContext, MapOptionActivity.class);
                intent.putExtra("item", item);
                startActivityForResult(intent, StaticValues.GO_MAP_OPTION);
                break;
            case R.id.btn_close_map:
                visibleMap(false);
                break;
            // Sets the flag that makes finish return the full-room result code.
            case R.id.btn_go_entire_chatting_room:
                isGoEntireChattingRoom = true;
                finish();
                break;
            default:break;
        }
    }

    /**
     * Builds and posts one message of the given type: 1 text, 2 image, 3 file, 4 map, 5 call
     * request, 6 video, 7 contact, 8 memo. File data travels in the path lists, not on the
     * message. A consult room whose manager has left refuses to send.
     */
    private void sendMsg(int type){
        if(item != null && item.getRoom_type() == 4 && "N".equals(item.getExist_room_manager_fl())){
            KeyboardUtil.hide(mContext);
            ToastUtil.show(mContext, getString(R.string.exit_room_manager_msg));
            return;
        }

        ChattingMsg chattingMsg = new ChattingMsg();
        chattingMsg.setUser_id(MainApplication.mUser.getId());
        chattingMsg.setChattinglocation_id(MainApplication.mUser.getChattinglocation_id());
        chattingMsg.setFriend_room_fl(friend_room_fl);
        chattingMsg.setStore_room_fl(store_room_fl);

        // Only text messages use the input field. An empty field shows a toast and sends nothing.
        // The other types carry a fixed label as their text.
        if(type == 1 || type == 51){
            String msg = et_msg.getText().toString();
            if("".equals(msg)) {
                ToastUtil.show(mContext, getString(R.string.input_message_msg));
                return;
            }
            chattingMsg.setMsg(msg);
        }else if(type == 2 || type == 52){
            chattingMsg.setMsg(getString(R.string.image));
        }else if(type == 3 || type == 53){
            chattingMsg.setMsg(getString(R.string.file));
        }else if(type == 4 || type == 54){
            chattingMsg.setMsg(getString(R.string.map));
        }else if(type == 5 || type == 55){
            chattingMsg.setMsg(getString(R.string.call_request));

            // Picks the number by callMsgType. Any value other than 0 or 1 leaves it empty, and an
            // empty number stops the send with a toast.
            String callPhoneNumber = "";
            if(callMsgType == 0){
                callPhoneNumber = MainApplication.mUser.getPhone();
            }else if(callMsgType == 1){
                callPhoneNumber = DeviceUtil.getMyPhoneNumber(mContext);
            }

            if(callPhoneNumber.equals("")) {
                ToastUtil.show(mContext, getString(R.string.not_bring_phone_msg));
                return;
            }

            chattingMsg.setAttachment_nm(callPhoneNumber);
        }else if(type == 6 || type == 56){
            chattingMsg.setMsg(getString(R.string.video));
        }else if(type == 7 || type == 57){
            chattingMsg.setMsg(getString(R.string.contacts));
            chattingMsg.setAttachment_nm(contactsJson); //선택한 연락처의 이름과 번호를 json형식으로 담기
        }else if(type == 8 || type == 58) {
            chattingMsg.setMsg(getString(R.string.memo));
        }

        // New room: member ids are comma-joined, for example "12,34". Type 3 rooms, mode 2 and
        // consult rooms send the type plus 50. Other rooms become a group (2) with several members
        // or one-to-one (1) with one member.
        if(item == null){ // 새로운 채팅방 만들기
            String id = "";
            for(int i = 0; friendList != null && i < friendList.size(); i++){
                if(i > 0){
                    id += ",";
                }
                id += friendList.get(i).getFriend_id();
            }
            chattingMsg.setMember_id(id);

            chattingMsg.setMsg_type(type);
            if((room_type == 3 || view_mode == 2)){ // 개인대개인 전체채팅방
                chattingMsg.setRoom_type(3);
                chattingMsg.setTitle("");
                chattingMsg.setMsg_type(type + 50);
            }else if(room_type == 4){
                if(room_title != null){
                    chattingMsg.setTitle(room_title);
                }
                chattingMsg.setRoom_type(4);
                chattingMsg.setMsg_type(type + 50);
            }else{
                chattingMsg.setTitle(title);

                if(friendList.size() > 1) {
                    chattingMsg.setRoom_type(2);
                }else if(friendList.size() == 1){
                    chattingMsg.setRoom_type(1);
                }
            }
        }else{ // 기존 채팅방
            if(item.getTitle() != null) {
                chattingMsg.setTitle(item.getTitle());
            }
            chattingMsg.setChatting_room_id(item.getId());
            chattingMsg.setMember_id(String.valueOf(item.getMember_id()));
            chattingMsg.setRoom_type(item.getRoom_type());
            // Existing room: type-3 screens, type-3 rooms and consult rooms owned by the user add
            // 50, so 2 becomes 52. The type <= 50 guard stops an already offset type from being
            // offset twice.
            if(((room_type == 3 || view_mode == 2)|| item.getRoom_type() == 3 || (item.getRoom_type() == 4 && item != null && (item.getUser_id() == MainApplication.mUser.getId()))) && (type <= 50)) {
                chattingMsg.setMsg_type(type + 50);
            }else{
                chattingMsg.setMsg_type(type);
            }

            if(userItem != null){
                chattingMsg.setConsult_user_id(Long.valueOf(userItem.getUser_id()));
            }
        }

        if(lastLocation != null){
            chattingMsg.setLatitude(lastLocation.getLatitude());
            chattingMsg.setLongitude(lastLocation.getLongitude());
        }
        // The result arrives in onAddChattingMsg. The input is cleared right away, and through
        // onTextChanged that also saves an empty draft.
        new AddChattingMsgTask(mContext, chattingMsg, imagePath, filePath, locationList, videoPath, videoThumbnailPath,this).execute();
        et_msg.setText("");
    }

    /**
     * Contact name and number as JSON. It is filled by the contact pick just before sendMsg(7)
     * reads it.
     */
    private String contactsJson;

    /**
     * Turns each picker result into a send or an edit. Results that are not RESULT_OK are ignored,
     * except the member screen's special return code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The memo image path is appended to imagePath without clearing it first, then sent as
        // type 8.
        if (resultCode == RESULT_OK && requestCode == StaticValues.GO_MEMO) {
            String path = data.getStringExtra("memoPath");
            if(path == null || path.equals("")) return;
            imagePath.add(path);
            sendMsg(8);
        }else if(resultCode == RESULT_OK && requestCode == StaticValues.GO_SPEECH) {
            ArrayList<String> matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speek = matches_text.get(0);

            // Inserts the first recognised phrase at the cursor. For example, text "ab" with the
            // cursor at 1 and the phrase "X" becomes "aXb", with the cursor at 2.
            int nCursor = et_msg.getSelectionStart(); // 현재 커서의 인덱스를 가져온다.
            String prevChat = et_msg.getText().toString();
            if(prevChat.equals("")){
                et_msg.setText(""+speek);
                et_msg.setSelection(speek.length());
            }else{
                String allChat = prevChat.substring(0, nCursor); // 현재 커서 앞까지의 String
                allChat += speek; // 여기에 내가 넣고자 하는 String을 넣어준다.
                allChat += prevChat.substring(nCursor); // 현재 커서 뒤테부터의 String을 붙여넣어준다.
                et_msg.setText(allChat); // allChat 이라는 String을 EditText에 뿌린다.
                et_msg.setSelection(nCursor + speek.length());
            }

            Toast.makeText(mContext, speek, Toast.LENGTH_SHORT).show();
        }else if(requestCode == Define.ALBUM_REQUEST_CODE && resultCode == RESULT_OK){
            // The picker's list replaces imagePath. An empty or missing list sends nothing.
            imagePath = data.getStringArrayListExtra(Define.INTENT_PATH);
            if(imagePath == null || imagePath.size() == 0) return;
            sendMsg(2);
        }else if(requestCode == StaticValues.GO_TAKE_PICTURE && resultCode == RESULT_OK) {
            // Rewrites the captured photo with corrected rotation. If that fails with IOException,
            // the original crop path is sent.
            String realPath = MainApplication.cropFile.getPath();
            try {
                Bitmap bm = ImageUtil.storeImageOriginalRotation(realPath);
                realPath = ImageUtil.storeImage(bm);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePath.clear();
            imagePath.add(realPath);

            if(imagePath == null || imagePath.size() == 0) return;
            sendMsg(2);
        }else if(requestCode == StaticValues.GO_SELECT_FILE && resultCode == RESULT_OK) {
            // Resolves the content URI to a file path. A failed or empty resolution sends nothing.
            Uri uri = data.getData();
            String path = "";
            try {
                path = FileUtil.getPath(mContext, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if(path == null || path.equals("")) return;
            filePath.clear();
            filePath.add(path);

            sendMsg(3);
        }else if(requestCode == StaticValues.GO_SELECT_VIDEO && resultCode == RESULT_OK) {
            // Stores a mini thumbnail of the chosen video next to its path. Both are sent together
            // as type 6.
            videoPath.clear();
            videoThumbnailPath.clear();
            Uri uri = data.getData();
            String realPath = Converter.getRealPathFromURI(mContext, uri);
            LogUtil.e("aa", "realPath=" + realPath);

            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(realPath, MediaStore.Images.Thumbnails.MINI_KIND);
            String thumbPath = ImageUtil.storeImage(bitmap, true);

            videoPath.add(realPath);
            videoThumbnailPath.add(thumbPath);

            sendMsg(6);
        }else if (requestCode == StaticValues.GO_CHATTING_MEMBER && (resultCode == RESULT_OK || resultCode == StaticValues.GO_ENTIRE_CHATTING_ROOM_RESULT_CODE)){
            search.setNewRefreshing(true);
            refresh(false);
            if(resultCode == StaticValues.GO_ENTIRE_CHATTING_ROOM_RESULT_CODE){
                closeDrawer();
            }
        }else if(requestCode == StaticValues.GO_SELECT_CONTACTS && resultCode == RESULT_OK){
            // Reads the first row's display name and number and packs them into JSON for the
            // contact message.
            contactsJson = null;
            Uri uri = data.getData();

            String [] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();

            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone. DISPLAY_NAME);
            String name = cursor.getString(column);

            column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone. NUMBER);
            String number = cursor.getString(column);
            cursor.close();

            JSONObject contactsObject = new JSONObject();
            try {
                contactsObject.put("DISPLAY_NAME", name);
                contactsObject.put("NUMBER", number);
                contactsJson = contactsObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendMsg(7);
        }
    }

    /**
     * Status "0" means success. The attachment lists are cleared and the newest messages are
     * reloaded. A new room is adopted from the first returned room and handed to the menu
     * fragment, and an existing room has its saved draft removed. On failure the server's message
     * is shown, or a generic one when there is no result.
     */
    @Override
    public void onAddChattingMsg(RequestResult result, ArrayList<ChattingRoom> items) {
        if(result != null && "0".equals(result.get_STATUS())){
            imagePath.clear();
            filePath.clear();
            locationList.clear();
            videoPath.clear();
            videoThumbnailPath.clear();
            search.setNewRefreshing(true);
            if(item == null){
                item = items.get(0);

                if(mChattingMenuFragment != null){
                    mChattingMenuFragment.setItem(item);
                }
            }else{
                chattingPreferOptions.delMsg(item.getId());
            }

            refresh(true);

            et_msg.setText("");
        }else if(result != null){
            ToastUtil.show(mContext, result.get_RESULT());
        }else{
            ToastUtil.show(mContext, getString(R.string.add_fail_msg));
        }
    }

    /**
     * Replaces the member list and rebuilds titles through init.
     */
    public void setFriendList(ArrayList<User> friendList){
        this.friendList = friendList;
        init();
    }

    /**
     * The picked place becomes the only entry in locationList, which is sent as a map message,
     * type 4.
     */
    @Override
    public void OnSelectedLocation(String address, LatLng latLng, Bitmap bitmap) {
        locationList.clear();
        com.evdezo.btalk.model.Location item = new com.evdezo.btalk.model.Location();
        item.setAddress(address);
        item.setLatLng(latLng);
        item.setBitmap(bitmap);
        item.setLatitude(latLng.latitude);
        item.setLongitude(latLng.longitude);

        locationList.add(item);

        sendMsg(4);
    }

    /**
     * The adapter is marked busy while the list moves and idle when it stops. Stopping at the
     * bottom hides the new-message bar.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_IDLE :
                if(list.getAdapter() != null) {
                    ((ChattingAdapter) list.getAdapter()).setBusy(false);
                }
                if(isBottomList){
                    view_new_message.setVisibility(View.GONE);
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                if(list.getAdapter() != null) {
                    ((ChattingAdapter) list.getAdapter()).setBusy(true);
                }
                break;
            default:break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible. For example, first 10, visible 8 and total 18 gives
        // 18 >= 18, so true. An empty list counts as not at the bottom.
        isBottomList = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount);

        // Reaching the very top loads an older page. isLoading keeps the repeated scroll callbacks
        // from stacking requests.
        if (firstVisibleItem == 0) {
            if(listIsAtTop()) {
                LogUtil.e("aa", "첫번째~~~~~~~~");
                search.setNewRefreshing(false);
                refresh(false);
            }
        }
    }

    /**
     * An empty list counts as being at the top. Otherwise the first child's top edge must sit at
     * 0.
     */
    private boolean listIsAtTop()   {
        if(list.getChildCount() == 0) return true;
        return list.getChildAt(0).getTop() == 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Saves the draft for the current room on every edit, so init can restore it later. Nothing is
     * saved before a room exists.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(item != null) {
            chattingPreferOptions.setMsg(item.getId(), et_msg.getText().toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * On returning to the screen, clears the notification when a pending push of type "1" or "5"
     * belongs to this room. It then marks the room read and refreshes the unread count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;

        if(item != null) {
            if (MainApplication.mPreferOptions.isPushItem("1", item.getId())
                    || MainApplication.mPreferOptions.isPushItem("5", item.getId())) {
                manager.cancel(StaticValues.NOTIFICATION_ID);
                MainApplication.mPreferOptions.initPushItem();
            }

            new UpdateReadChattingMsgTask(mContext, item, this).execute();

            new UpdateUnreadMsgCntTask(mContext, null).execute();
        }
    }

    @Override
    public void onUpdateReadChattingMsg(RequestResult result) {
        if(result != null && "0".equals(result.get_STATUS())){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Records every fix for outgoing messages and for the saved last location. The first fix
     * centres the map at zoom 11 and the second at zoom 15; later fixes leave the camera alone.
     * The map callback sets googleMap before registering this listener.
     */
    @Override
    public void onMyLocationChange(Location location) {
        lastLocation = location;

        if(myLocationMoveCount < 2 && location != null){
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo((myLocationMoveCount == 0) ? 11 : 15);

            googleMap.moveCamera(center);
            googleMap.animateCamera(zoom);

            myLocationMoveCount++;
        }

        MainApplication.mPreferOptions.setLastLocation(location);
    }

    /**
     * Opens the content of a marker's message by type, like the notice banner. For images, the
     * viewer starts at the last adapter image path equal to the attachment, or at 0 when none
     * match. Returning false leaves the map's default marker behaviour in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        ChattingMsg chattingMsg = (ChattingMsg)marker.getTag();

        if(chattingMsg == null) return false;

        if(chattingMsg.getMsg_type() == 2 || chattingMsg.getMsg_type() == 52){
            Intent intent = new Intent(mContext, PhotoDetailsActivity.class);
            String[] imagePaths = ((ChattingAdapter)list.getAdapter()).getImagePaths();
            int position = 0;
            for(int i = 0; i < imagePaths.length; i++){
                if(imagePaths[i].equals(chattingMsg.getAttachment())){
                    position = i;
                }
            }
            intent.putExtra("position", position);
            intent.putExtra("imagePaths", imagePaths);
            startActivity(intent);
        }else if(chattingMsg.getMsg_type() == 3 || chattingMsg.getMsg_type() == 53){
            String url = getString(R.string.base_url, "/"+chattingMsg.getAttachment());
            new DownloadFileTask(mContext, url, chattingMsg.getAttachment_nm()).execute();
        }else if(chattingMsg.getMsg_type() == 4 || chattingMsg.getMsg_type() == 54){
            if(chattingMsg.getAttachment_nm() != null) {
                String[] values = chattingMsg.getAttachment_nm().split(",");
                String label = values[0];
                String latitude = values[1];
                String longitude = values[2];

                Uri uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + label + ")");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");

                // Make sure there is an app to handle this action.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }else if(chattingMsg.getMsg_type() == 5 || chattingMsg.getMsg_type() == 55){
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+chattingMsg.getAttachment_nm()));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }else if(chattingMsg.getMsg_type() == 6 || chattingMsg.getMsg_type() == 56){
            String url = getString(R.string.base_url, "/"+chattingMsg.getAttachment());
            new DownloadFileTask(mContext, url, chattingMsg.getAttachment_nm()).execute();
        }else if(chattingMsg.getMsg_type() == 7 || chattingMsg.getMsg_type() == 57) {
            if(chattingMsg.getAttachment_nm() != null && !chattingMsg.getAttachment_nm().equals("")) {
                try {
                    JSONObject contactsObject = new JSONObject(chattingMsg.getAttachment_nm());
                    final String DISPLAY_NAME = contactsObject.getString("DISPLAY_NAME");
                    final String NUMBER = contactsObject.getString("NUMBER");

                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    Bundle bundle = new Bundle();
                    bundle.putString(ContactsContract.Intents.Insert.PHONE, NUMBER);
                    bundle.putString(ContactsContract.Intents.Insert.NAME, DISPLAY_NAME);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Status "0": confirms the entry and restarts LogoActivity with CLEAR_TOP. It sets the exit
     * result and closes this screen. Anything else shows a failure toast.
     */
    @Override
    public void onAddChattingLocation(RequestResult result) {
        if(result != null && "0".equals(result.get_STATUS())){
            ToastUtil.show(mContext, "입장 하였습니다.");

            Intent intent = new Intent(mContext, LogoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            setResult(StaticValues.RESULT_EXIT_APP);

            finish();
        }else{
            ToastUtil.show(mContext, "입장에 실패 하였습니다.");
        }
    }

    /**
     * Chooses the result when the screen closes. The full-room flag beats the send flag. With
     * neither set, any result set earlier stays in place.
     */
    @Override
    public void finish() {
        if(isGoEntireChattingRoom){
            setResult(StaticValues.GO_ENTIRE_CHATTING_ROOM_RESULT_CODE);
        }else if(isSendMsg){
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public User getUserItem(){
        return userItem;
    }

    /**
     * Closes the right drawer only when it is open.
     */
    public void closeDrawer(){
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Saves the visibility choice and shows or hides the map. The first time it is shown, the
     * camera moves to the saved location at zoom 16. The one-time flag clears even when the map or
     * the location was not ready.
     */
    private void visibleMap(boolean isVisible){
        MainApplication.mPreferOptions.setVisibleChattingMap(isVisible);

        if(isVisible){
            view_map.setVisibility(View.VISIBLE);

            if(isFirstVisibleMap){
                LatLng location = MainApplication.mPreferOptions.getLastLocation();
                if(googleMap != null && location != null) {
                    moveCamera(location, 16);
                }
                isFirstVisibleMap = false;
            }
        }else{
            view_map.setVisibility(View.GONE);
        }

        action_expand_map.setVisible(true);
    }

    /**
     * A zoom of 0 or below only centres the camera. Both moves are skipped while the map is not
     * ready.
     */
    private void moveCamera(LatLng latLng, int zoom){
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);

        if(googleMap != null) {
            googleMap.moveCamera(center);
        }

        if(zoom > 0) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
            if(googleMap != null) {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Handles pushes while the activity exists. A new message for this room reloads the newest
     * page, clears the notification and marks the room read while visible, and either hides or
     * fills the new-message preview. A read broadcast updates the read marks in the list.
     */
    class ChattingMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            if(_intent != null) {

                if(_intent.getAction().equals(StaticValues.CHATTING_MSG_RECEIVE)){
                    final ChattingMsg chattingMsg = (ChattingMsg)_intent.getSerializableExtra("chattingMsg");
                    String push_type = _intent.getStringExtra("push_type");
                    if(chattingMsg != null && item != null) {
                        // Group, regional and consult pushes match on room id. One-to-one pushes
                        // match when the sender is the room's member and either the friend flag or
                        // the store flag agrees.
                        if(((chattingMsg.getRoom_type() == 2 || chattingMsg.getRoom_type() == 5) && item.getId() == chattingMsg.getChatting_room_id()) //그룹 or 지역단체 채팅방일때
                                || (chattingMsg.getRoom_type() == 4 && item.getId() == chattingMsg.getChatting_room_id()) //업체 상담 채팅방일때
                                || (chattingMsg.getRoom_type() == 1 && item.getMember_id() == chattingMsg.getUser_id() && TextUtils.equals(item.getFriend_room_fl(), chattingMsg.getFriend_room_fl())) //개인간 채팅일 때
                                || (chattingMsg.getRoom_type() == 1 && item.getMember_id() == chattingMsg.getUser_id() && TextUtils.equals(item.getStore_room_fl(), chattingMsg.getStore_room_fl())) //개인간 채팅일 때
                                ){

                            search.setNewRefreshing(true);
                            refresh(false);

                            if (isVisible) {
                                // Cancels the notification 200ms later, after the push handling
                                // that triggered this broadcast.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.cancel(StaticValues.NOTIFICATION_ID);
                                        MainApplication.mPreferOptions.initPushItem();
                                    }
                                }, 200);
                            }

                            if (item != null && isVisible) {
                                new UpdateReadChattingMsgTask(mContext, item, ChattingActivity.this).execute();
                            }

                            // At the bottom the new rows are already in view. Otherwise a preview
                            // with the sender's picture, name and text appears, and tapping it
                            // jumps to the last row.
                            if (isBottomList) {
                                view_new_message.setVisibility(View.GONE);
                            } else {
                                imageLoader.DisplayImage(getString(R.string.base_url, "/" + chattingMsg.getProfile_img()), iv_profile);
                                tv_msg.setText(chattingMsg.getMsg());
                                tv_user_nm.setText(chattingMsg.getNickname());
                                view_new_message.setVisibility(View.VISIBLE);
                                view_new_message.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        view_new_message.setVisibility(View.GONE);
                                        list.setSelection(list.getAdapter().getCount() - 1);
                                    }
                                });
                            }
                            // Push type "5" reloads the notice banner.
                            if (push_type != null && push_type.equals("5")) {
                                refreshNotice();
                            }
                        }
                    }
                }else if(_intent.getAction().equals(StaticValues.READ_CHATTING_MSG_RECEIVE)){
                    // This local room shadows the field, which is why the field is written as
                    // ChattingActivity.this.item.
                    ChattingRoom item = (ChattingRoom)_intent.getSerializableExtra("chattingRoom");
                    if(item != null){
                        // One-to-one rooms mark every message read. Group, regional and consult
                        // rooms mark by the reader's id and require the same room id. Type 3
                        // matches any type-3 screen, whatever the room id.
                        if(ChattingActivity.this.item != null && item.getRoom_type() == 1 && ChattingActivity.this.item.getId() == item.getId()){
                            if(list.getAdapter() != null) {
                                ((ChattingAdapter) list.getAdapter()).readMsg();
                            }
                        }else if(ChattingActivity.this.item != null && (item.getRoom_type() == 2 || item.getRoom_type() == 5) && ChattingActivity.this.item.getId() == item.getId()){
                            if(list.getAdapter() != null) {
                                ((ChattingAdapter) list.getAdapter()).readMsg(String.valueOf(item.getUser_id()));
                            }
                        }else if(ChattingActivity.this.item != null && item.getRoom_type() == 3 && ChattingActivity.this.item.getRoom_type() == 3){
                            if(list.getAdapter() != null) {
                                ((ChattingAdapter) list.getAdapter()).readMsg(String.valueOf(item.getUser_id()));
                            }
                        }else if(ChattingActivity.this.item != null && item.getRoom_type() == 4 && ChattingActivity.this.item.getId() == item.getId()) {
                            if (list.getAdapter() != null) {
                                ((ChattingAdapter) list.getAdapter()).readMsg(String.valueOf(item.getUser_id()));
                            }
                        }
                    }
                }
            }
        }
    }
}
