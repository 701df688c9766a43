/*
 * Builds the compose screen for a board post, in one of three cases chosen by which Serializable
 * extras arrive: a new writing, an edit of an existing one, or a new writing that forwards
 * another. Picked receivers, referencers and grantors are kept as ArrayList<User> tags on their
 * three selection buttons, filled by setUser from picker results or, when editing, from
 * GetWritingUserListTask. Photo paths sit in imagePath, while file and location choices live in
 * the adapters of their list views. On send, or once the scheduled-send dialog returns a time,
 * getAddWriting checks the form and builds a Writing, which is handed with the attachments to
 * AddWritingTask or AddReserveWritingTask.
 */
package com.evdezo.btalk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.UploadFileAdapter;
import com.evdezo.btalk.adapter.UploadImageAdapter;
import com.evdezo.btalk.adapter.UploadLocationAdapter;
import com.evdezo.btalk.asyncTask.AddReserveWritingTask;
import com.evdezo.btalk.asyncTask.AddWritingTask;
import com.evdezo.btalk.asyncTask.GetWritingUserListTask;
import com.evdezo.btalk.dialog.ScheduledSendDialog;
import com.evdezo.btalk.model.Emoticon;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.KeyboardUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.EmoticonPagerAdapter;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.SoftKeyboardDectectorView;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;

/* 글쓰기 폼 */
public class AddWritingActivity extends AppCompatActivity implements View.OnClickListener, EmoticonPagerAdapter.OnEmoticonListener, ScheduledSendDialog.OnDateTimeListener {

    private Context mContext;           // Context
    /**
     * Supplies the emoticon list for the pager and inserts a chosen emoticon into et_content.
     */
    private EmoticonUtil emoticonUtil;  // 이모티콘 관련 Class

    /*
        기타 변수
     */
    private ArrayList<String> imagePath = new ArrayList<String>();

    /*
        인텐트 받은 글
     */
    private Group group = new Group();              // 게시판
    /**
     * Overwritten in onCreate by the "item" extra, so it is null when composing a new writing and
     * holds the writing under edit otherwise; onOptionsItemSelected branches on that null.
     */
    private Writing item = new Writing();           // 글 보기
    /**
     * Also overwritten from the intent; when not null, its id is copied into the new writing as
     * the delivery id and the forwarded-writing button is shown.
     */
    private Writing deliveryItem = new Writing();   // 전달 글 보기

    /*
        Menu
     */
    private MenuItem action_writing_mode;

    /*
        UI
     */
    private View root;

    /**
     * Each of these three buttons stores the selected ArrayList<User> in its tag, or null when
     * nothing is picked; getUserIds and getUserList read the selection back from there.
     */
    private Button btn_select_receiver;     // 수신자 선택
    private Button btn_select_referencer;   // 참조자
    /**
     * Shown only in approval mode, in place of the receiver and referencer buttons.
     */
    private Button btn_select_grantor;      // 승여권자 선택

    private Button btn_emoticon;                        // 이모티콘
    private Button btn_photo;                           // 사진
    private Button btn_map;                             // 위치
    private Button btn_file;                            // 파일

    private EditText et_content;                        // 내용
    private AppCompatCheckBox cb_receiver_confirm_fl;   // 수신 확인 여부
    private AppCompatButton btn_delivery_writing;       // 전달 글 보기

    /**
     * Attachment panel, hidden while the soft keyboard is up and shown again when it closes.
     */
    private View view_upload_status;                    // ViewPager, GridView, ListView 등 배경
    /**
     * Resized to the keyboard height each time the keyboard appears.
     */
    private View view_upload_status_height;
    /**
     * Holds the emoticon pager and its indicator; shown by the emoticon button and hidden by the
     * other attachment buttons.
     */
    private View view_emoticon;

    private ViewPager vp_emoticon;                              // 이모티콘 ViewPager
    private GridView gv_image;                                  // 이미지 GridView
    private ListView lv_file;                                   // 파일 ListView
    private ListView lv_location;                               // 위치 ListView
    private CirclePageIndicator indicator_emoticon;             // 이모티콘 Indicator

    /*
        기타 변수
     */
    private boolean isApprovalMode = false; // 결재 작성 모드 여부

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_writing);

        mContext = this;    // Context
        emoticonUtil = new EmoticonUtil(mContext);

        // 인텐트 값 가져오기
        Intent intent = getIntent();
        // group is dereferenced a few lines below for the subtitle and later for its id, so
        // callers must always supply it; item and deliveryItem may be absent, which leaves those
        // fields null.
        group = (Group) intent.getSerializableExtra("group");
        item = (Writing) intent.getSerializableExtra("item");
        deliveryItem = (Writing) intent.getSerializableExtra("deliveryItem");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Shows the board name under the title.
        getSupportActionBar().setSubtitle(group.getGroup_nm());


        root = findViewById(R.id.root);

        btn_select_receiver = (Button) findViewById(R.id.btn_select_receiver);
        btn_select_receiver.setOnClickListener(this);
        btn_select_referencer = (Button) findViewById(R.id.btn_select_referencer);
        btn_select_referencer.setOnClickListener(this);
        btn_select_grantor = (Button) findViewById(R.id.btn_select_grantor);
        btn_select_grantor.setOnClickListener(this);

        // 툴바
        btn_emoticon = (Button) findViewById(R.id.btn_emoticon);
        btn_emoticon.setOnClickListener(this);
        btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(this);
        btn_map = (Button) findViewById(R.id.btn_map);
        btn_map.setOnClickListener(this);
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setOnClickListener(this);

        et_content = (EditText) findViewById(R.id.et_content);
        cb_receiver_confirm_fl = (AppCompatCheckBox) findViewById(R.id.cb_receiver_confirm_fl);
        btn_delivery_writing = (AppCompatButton) findViewById(R.id.btn_delivery_writing);
        btn_delivery_writing.setOnClickListener(this);

        view_upload_status = findViewById(R.id.view_upload_status);
        view_upload_status_height = findViewById(R.id.view_upload_status_height);
        view_emoticon = findViewById(R.id.view_emoticon);

        vp_emoticon = (ViewPager) findViewById(R.id.vp_emoticon);
        gv_image = (GridView) findViewById(R.id.gv_image);
        lv_file = (ListView) findViewById(R.id.lv_file);
        lv_location = (ListView) findViewById(R.id.lv_location);
        indicator_emoticon = (CirclePageIndicator) findViewById(R.id.indicator_emoticon);

        // The activity is passed as listener, so a tap on an emoticon page reaches
        // onEmoticonSelected.
        EmoticonPagerAdapter emoticonPagerAdapter = new EmoticonPagerAdapter(mContext, emoticonUtil.getEmoticonList(), this);
        vp_emoticon.setAdapter(emoticonPagerAdapter);
        indicator_emoticon.setViewPager(vp_emoticon);

        /*
            글 작성 또는 수정
         */
        if(item == null)
        {
            setTitle(R.string.add_writing);
            // New writings default to asking receivers for read confirmation.
            cb_receiver_confirm_fl.setChecked(true);

            // The forwarded-writing button only makes sense when a writing to forward was passed
            // in.
            if(deliveryItem == null) btn_delivery_writing.setVisibility(View.GONE);
            else                    btn_delivery_writing.setVisibility(View.VISIBLE);
        }
        else
        {
            setTitle(R.string.modify_writing);
            // The writing's content, confirmation flag, mode and people are shown to be changed.
            btn_delivery_writing.setVisibility(View.GONE);
            et_content.setText(item.getContent());
            cb_receiver_confirm_fl.setChecked("Y".equals(item.getReceiver_confirm_fl()));
            // Writing type 3 marks an approval writing, the same value getAddWriting writes in
            // approval mode, so an edited approval writing reopens showing only the grantor
            // button.
            isApprovalMode = item.getWriting_type() == 3;
            btn_select_receiver.setVisibility(isApprovalMode ? View.GONE : View.VISIBLE);
            btn_select_referencer.setVisibility(isApprovalMode ? View.GONE : View.VISIBLE);
            btn_select_grantor.setVisibility(isApprovalMode ? View.VISIBLE : View.GONE);
            // Three lookups start here and none is awaited; each fills its own button whenever its
            // answer arrives, and a null list leaves that button at its default label.
            for (final int code : new int[]{StaticValues.GO_SELECT_RECEIVER, StaticValues.GO_SELECT_REFERENCER, StaticValues.GO_SELECT_GRANTOR}) {
                // User types 1 receiver, 2 referencer, 3 grantor.
                new GetWritingUserListTask(mContext, code == StaticValues.GO_SELECT_RECEIVER ? 1 : code == StaticValues.GO_SELECT_REFERENCER ? 2 : 3, item.getId(), new GetWritingUserListTask.IUserReceivedListener() {
                    @Override
                    public void OnUserReceived(ArrayList<User> list) {
                        if (list != null) setUser(code, list);
                    }
                }).execute();
            }
        }



        // The detector is laid over the whole content as a full-size view and reports when the
        // soft keyboard opens and closes.
        SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(this);
        addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {

                // These heights track the keyboard, so the spacer, image grid and file list that
                // appear when the keyboard closes take the same height the keyboard had.
                view_upload_status_height.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, softKeyboardDecector.getKeyboardHeight()));
                gv_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, softKeyboardDecector.getKeyboardHeight()));
                lv_file.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, softKeyboardDecector.getKeyboardHeight()));

                // The panel is hidden in a posted Runnable, which runs on the main thread after
                // this callback has returned, not inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        view_upload_status.setVisibility(View.GONE);
                    }
                });
            }
        });

        softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard()
            {
                // With the keyboard gone, the attachment panel takes its place again.
                view_upload_status.setVisibility(View.VISIBLE);
            }
        });
    }   // End of onCreate

    /**
     * 메뉴 생성
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_writing, menu);

        // Kept so the approval-mode toggle can retitle this item; it stays null until the menu has
        // been created.
        action_writing_mode = menu.findItem(R.id.action_writing_mode);

        return true;
    }

    /**
    * 메뉴 선택
    * @param item
    * @return
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handles back, immediate send, scheduled send and the approval-mode toggle; every case
        // that does not return early ends in the superclass call at the bottom.
        int id = item.getItemId();
        switch (id)
        {
            // 홈 버튼
            case android.R.id.home:
                finish();   // 해당 액티비티 종료
                break;
            // 전송
            case R.id.action_send:
                Writing addItem = getAddWriting();
                // getAddWriting has already shown a toast naming what is missing, so nothing is
                // sent.
                if(addItem == null) return false;

                // With no adapter yet, nothing was picked and an empty list is sent.
                ArrayList files = new ArrayList<>();
                if(lv_file.getAdapter() != null)
                    files = ((UploadFileAdapter)lv_file.getAdapter()).getItems();

                ArrayList locations = new ArrayList<>();
                if(lv_location.getAdapter() != null)
                    locations = ((UploadLocationAdapter)lv_location.getAdapter()).getItems();

                // 글 추가
                if(this.item == null)
                {
                    // 글 추가 Task
                    AddWritingTask addWritingTask = new AddWritingTask(mContext,
                            addItem, imagePath, files, locations);
                    addWritingTask.execute();
                }
                // 글 수정
                else
                {
                    // 글 수정 Task: the same writing, by its id
                    addItem.setId(this.item.getId());
                    AddWritingTask editWritingTask = new AddWritingTask(mContext, addItem,
                            imagePath, files, locations);
                    editWritingTask.execute();
                }
                break;

            // 예약 전송
            case R.id.action_scheduled_send:
                // The dialog gets this activity as listener; the chosen time comes back through
                // onDateTimeSet.
                ScheduledSendDialog scheduledSendDialog = new ScheduledSendDialog(mContext, this);
                scheduledSendDialog.show();
                break;

            // 결재 모드
            case R.id.action_writing_mode:

                // The toggle does not clear earlier picks, and tags on now-hidden buttons stay
                // set; getAddWriting reads only the buttons of the current mode.
                isApprovalMode = !isApprovalMode;

                if(isApprovalMode)
                {
                    btn_select_receiver.setVisibility(View.GONE);
                    btn_select_referencer.setVisibility(View.GONE);
                    btn_select_grantor.setVisibility(View.VISIBLE);

                    // The title names the mode that was just entered.
                    action_writing_mode.setTitle(R.string.approval_mode);
                }
                else
                {
                    btn_select_receiver.setVisibility(View.VISIBLE);
                    btn_select_referencer.setVisibility(View.VISIBLE);
                    btn_select_grantor.setVisibility(View.GONE);

                    action_writing_mode.setTitle(R.string.normal_mode);
                }
                break;
        }

        // Only an invalid send returns early with false; the other cases return the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 예약 전송 날짜 & 시간 선택 후 예약 전송
     */
    @Override
    public void onDateTimeSet(String dateTime)
    {
        // Runs the same validation and attachment gathering as an immediate send; the dialog's
        // dateTime string goes to the task as is, and no id is copied from an edited writing.
        Writing addItem = getAddWriting();
        if(addItem == null) return;

        ArrayList files = new ArrayList<>();
        if(lv_file.getAdapter() != null)
            files = ((UploadFileAdapter)lv_file.getAdapter()).getItems();

        ArrayList locations = new ArrayList<>();
        if(lv_location.getAdapter() != null)
            locations = ((UploadLocationAdapter)lv_location.getAdapter()).getItems();


        // 예약 글 추가 Task
        AddReserveWritingTask addReserveWritingTask = new AddReserveWritingTask(
                mContext, addItem, imagePath, files, locations, dateTime);
        addReserveWritingTask.execute();
    }

    /**
     * 글 정보 가져오기 (결제 모드 & 일반 모드)
     * @return
     */
    public Writing getAddWriting()
    {
        // Returns null after a toast whenever a required part is missing; callers treat null as
        // "do not send".
        String content = et_content.getText().toString();

        // 내용 없음
        if("".equals(content))
        {
            // Only an exactly empty string is rejected here; content made of spaces passes.
            ToastUtil.show(mContext, getString(R.string.input_content_msg));
            return null;
        }

        // Ids of the inactive mode stay empty, so an approval writing carries receiver_ids "" even
        // if receivers were picked earlier in normal mode.
        String receiver_ids = "";   // 수신자 (일반)
        String referencer_ids = ""; // 참조자 (일반)
        String grantor_ids = "";    // 승여권자 (결재)

        // 결재 모드
        if(isApprovalMode)
        {
            // Ids come back comma-joined, for example "4,7,9", or "" when no grantor is picked.
            grantor_ids = getUserIds(StaticValues.GO_SELECT_GRANTOR); // 승인권자

            // 승인권자 없음
            if("".equals(grantor_ids))
            {
                ToastUtil.show(mContext, getString(R.string.select_grantor_msg));
                return null;
            }
        }
        // 일반 모드
        else
        {
            receiver_ids = getUserIds(StaticValues.GO_SELECT_RECEIVER);        // 수신자

            // 수신자 없음
            if("".equals(receiver_ids))
            {
                ToastUtil.show(mContext, getString(R.string.select_receiver_msg));
                return null;
            }

            // Referencers are optional in normal mode, so this may stay "".
            referencer_ids = getUserIds(StaticValues.GO_SELECT_REFERENCER);    // 참조자
        }

        // 객체 생성
        Writing addItem = new Writing();
        // group comes from the intent extra and must not be null at this point.
        addItem.setGroup_id(group.getId());

        // For example, approval mode with grantors "4,7" yields type 3 with empty receiver and
        // referencer ids, while normal mode yields type 1 with empty grantor ids.
        if(isApprovalMode)  addItem.setWriting_type(3);     // 결재
        else                addItem.setWriting_type(1);     // 일반

        // 내용
        addItem.setContent(content);

        // 수신 확인
        if(cb_receiver_confirm_fl.isChecked())  addItem.setReceiver_confirm_fl("Y");
        else                                    addItem.setReceiver_confirm_fl("N");

        addItem.setReceiver_ids(receiver_ids);
        addItem.setReferencer_ids(referencer_ids);
        addItem.setGrantor_ids(grantor_ids);

        // 전달 글
        if(deliveryItem != null) addItem.setDelivery_id(deliveryItem.getId());

        // The id is left unset here; the send handler copies it in when an existing writing is
        // edited.
        return addItem;
    }

    /**
     * Start
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * onClick
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Selection buttons open pickers whose answers arrive in onActivityResult; the attachment
        // buttons also switch the panel so only the matching grid or list shows.
        switch (v.getId())
        {
            // 수신자 선택
            case R.id.btn_select_receiver:
                // getUserList passes the current selection, or an empty list, so the picker can
                // open with those users already checked.
                Intent intentReceiver = new Intent(mContext, SelectFriendActivity.class);
                intentReceiver.putExtra("requestCode", StaticValues.GO_SELECT_RECEIVER);
                intentReceiver.putExtra("group", group);
                intentReceiver.putExtra("checkList", getUserList(StaticValues.GO_SELECT_RECEIVER));
                startActivityForResult(intentReceiver, StaticValues.GO_SELECT_RECEIVER);
                break;
            // 참조자 선택
            case R.id.btn_select_referencer:
                Intent intentReferencer = new Intent(mContext, SelectFriendActivity.class);
                intentReferencer.putExtra("requestCode", StaticValues.GO_SELECT_REFERENCER);
                intentReferencer.putExtra("group", group);
                intentReferencer.putExtra("checkList", getUserList(StaticValues.GO_SELECT_REFERENCER));
                startActivityForResult(intentReferencer, StaticValues.GO_SELECT_REFERENCER);
                break;
            // 승여권자 선택
            case R.id.btn_select_grantor:
                Intent intentGrantor = new Intent(mContext, SelectFriendActivity.class);
                intentGrantor.putExtra("requestCode", StaticValues.GO_SELECT_GRANTOR);
                intentGrantor.putExtra("group", group);
                intentGrantor.putExtra("checkList", getUserList(StaticValues.GO_SELECT_GRANTOR));
                startActivityForResult(intentGrantor, StaticValues.GO_SELECT_GRANTOR);
                break;
            // 이모티콘
            case R.id.btn_emoticon:
                // Showing the emoticon pager hides every other attachment view.
                view_emoticon.setVisibility(View.VISIBLE);

                gv_image.setVisibility(View.GONE);
                lv_file.setVisibility(View.GONE);
                lv_location.setVisibility(View.GONE);

                // 키보드 숨기기
                KeyboardUtil.hide(mContext);
                // The keyboard is hidden so the attachment panel, rather than the keyboard, takes
                // the bottom of the screen.
                break;
            // 사진
            case R.id.btn_photo:
                // Up to 20 photos may be chosen; imagePath is passed so earlier picks open
                // preselected, and the result comes back under Define.ALBUM_REQUEST_CODE.
                FishBun.with((Activity)mContext)
                        .setPickerCount(20)                                             // 선택 가능한 사진 개수
                        .setPickerSpanCount(3)                                          // 이미지 뷰 가로 개수
                        .setActionBarColor(
                                Color.parseColor("#3F51B5"),
                                Color.parseColor("#303F9F")) // 액션바 색상
                        .textOnImagesSelectionLimitReached("Limit Reached!")              // Selection Limit Reached 경고 메시지
                        .textOnNothingSelected("Nothing Selected")                        // Nothing Selected 메시지
                        .setArrayPaths(imagePath)                                         // 기존에 선택한 Path List
                        .setButtonInAlbumActiviy(true)                                    // folder, done 버튼 보이게 하기
                        .setCamera(true)                                                  // 카메라 사용
                        .startAlbum();                                                    // View 호출

                // The panel switches to the image grid straight away, before the picker returns.
                view_emoticon.setVisibility(View.GONE);
                gv_image.setVisibility(View.VISIBLE);
                lv_file.setVisibility(View.GONE);
                lv_location.setVisibility(View.GONE);
                break;
            // 지도
            case R.id.btn_map:
                Intent intentLocation = new Intent(mContext, SelectLocationActivity.class);
                intentLocation.putExtra("requestCode", StaticValues.GO_SELECT_LOCATION);
                // Earlier locations are passed only once a first location has been picked and its
                // adapter exists.
                if(lv_location.getAdapter() != null)
                    intentLocation.putExtra("checkList", ((UploadLocationAdapter)lv_location.getAdapter()).getItems());
                startActivityForResult(intentLocation, StaticValues.GO_SELECT_LOCATION);

                view_emoticon.setVisibility(View.GONE);
                gv_image.setVisibility(View.GONE);
                lv_file.setVisibility(View.GONE);
                lv_location.setVisibility(View.VISIBLE);
                break;
            // 파일
            case R.id.btn_file:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    Intent intentKitKat = new Intent(Intent.ACTION_GET_CONTENT);
                    intentKitKat.setType("application/*");
                    intentKitKat.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intentKitKat, StaticValues.GO_SELECT_FILE);

                } else {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/*");
                    startActivityForResult(intent, StaticValues.GO_SELECT_FILE);
                }

                view_emoticon.setVisibility(View.GONE);
                gv_image.setVisibility(View.GONE);
                lv_file.setVisibility(View.VISIBLE);
                lv_location.setVisibility(View.GONE);
                break;

            // 전달 글 보기
            case R.id.btn_delivery_writing:

                // Opens the forwarded writing for reading; deliveryItem is not null here, since
                // the button is shown only when it is set.
                Intent intent = new Intent(mContext, WritingDetailsActivity.class);
                intent.putExtra("item", deliveryItem);
                startActivityForResult(intent, StaticValues.GO_WRITING_DETAILS);
                break;
        }
    }   // End of onClick

    /**
     * 수신 / 참조자 선택
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each branch needs RESULT_OK, so a cancelled picker leaves all current selections
        // untouched.
        super.onActivityResult(requestCode, resultCode, data);

        // 수신자
        if(requestCode == StaticValues.GO_SELECT_RECEIVER && resultCode == RESULT_OK)
        {
            // For example, three picked users make the receiver button read the first user's name
            // followed by " 외 2".
            setUser(StaticValues.GO_SELECT_RECEIVER,
                    (ArrayList<User>) data.getSerializableExtra("checkList"));
        }
        // 참조자
        else if(requestCode == StaticValues.GO_SELECT_REFERENCER && resultCode == RESULT_OK)
        {
            setUser(StaticValues.GO_SELECT_REFERENCER,
                    (ArrayList<User>) data.getSerializableExtra("checkList"));
        }
        // 결재권자
        else if(requestCode == StaticValues.GO_SELECT_GRANTOR && resultCode == RESULT_OK)
        {
            setUser(StaticValues.GO_SELECT_GRANTOR,
                    (ArrayList<User>)data.getSerializableExtra("checkList"));
        }
        // 사진 갤러리
        else if (requestCode == Define.ALBUM_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // The list is replaced, not appended to; since the picker got the old paths, the
            // returned list is the whole selection.
            imagePath = data.getStringArrayListExtra(Define.INTENT_PATH);
            showImages();

            view_emoticon.setVisibility(View.GONE);
            gv_image.setVisibility(View.VISIBLE);
            lv_file.setVisibility(View.GONE);
        }
        // 위치
        else if(requestCode == StaticValues.GO_SELECT_LOCATION && resultCode == RESULT_OK)
        {
            // A fresh adapter replaces the old one with the full returned selection, matching how
            // the earlier list was passed to the picker.
            lv_location.setAdapter(new UploadLocationAdapter(mContext, (ArrayList<Location>) data.getSerializableExtra("checkList")));
            lv_location.setVisibility(View.VISIBLE);
        }
        // 파일
        else if(requestCode == StaticValues.GO_SELECT_FILE && resultCode == RESULT_OK)
        {
            Uri uri = data.getData();
            String path = "";
            // If conversion throws, the trace is printed and path stays "", which the check below
            // turns into an early return.
            try {
                path = FileUtil.getPath(mContext, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // A path that could not be found is not added.
            if(path == null || "".equals(path)) return;

            // The first file creates the adapter, later ones are appended to it; two picks of a
            // and b leave the list holding [a, b].
            if(lv_file.getAdapter() == null)
            {
                ArrayList<String> files = new ArrayList<String>();
                files.add(path);
                UploadFileAdapter adapter = new UploadFileAdapter(mContext, files);
                lv_file.setAdapter(adapter);
            }
            else
            {
                ((UploadFileAdapter)lv_file.getAdapter()).add(path);
            }

            view_emoticon.setVisibility(View.GONE);
            gv_image.setVisibility(View.GONE);
            lv_file.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 선택한 사진을 gv_image 에 보여주기; a photo deleted there leaves imagePath too.
     */
    private void showImages()
    {
        // Each path is wrapped in a File model with its real path, since the image adapter works
        // on those objects.
        final ArrayList<com.evdezo.btalk.model.File> images = new ArrayList<>();
        for (String path : imagePath)
        {
            com.evdezo.btalk.model.File image = new com.evdezo.btalk.model.File();
            image.setReal_path(path);
            images.add(image);
        }
        // The adapter gets the same images list that the delete callback reads.
        gv_image.setAdapter(new UploadImageAdapter(mContext, images, new UploadImageAdapter.IDelImage() {
            @Override
            public void onDelImage() {
                // imagePath is rebuilt from images after a delete, so it stays in step only as
                // long as the adapter removes the photo from the list it was given.
                imagePath = new ArrayList<String>();
                for (com.evdezo.btalk.model.File image : images) imagePath.add(image.getReal_path());
            }
        }));
    }

    /**
     * 수신 / 참조자 선택 설정
     * @param requestCode
     */
    private void setUser(int requestCode, ArrayList<User> checkList)
    {
        // A non-empty list is stored as the button's tag and summarised on its label; an empty one
        // clears both.
        if(checkList.size() > 0)
        {
            String text = checkList.get(0).getUser_nm();

            if(checkList.size() > 1)
            {
                // The label holds the first name plus " 외 " and the count of others, so two users
                // show the first name followed by " 외 1".
                text += " 외 " + (checkList.size()-1);
            }

            if(requestCode == StaticValues.GO_SELECT_RECEIVER)
            {
                btn_select_receiver.setTag(checkList);
                btn_select_receiver.setText(text);
            }
            else if(requestCode == StaticValues.GO_SELECT_REFERENCER)
            {
                btn_select_referencer.setTag(checkList);
                btn_select_referencer.setText(text);
            }
            // 승여권자
            else if(requestCode == StaticValues.GO_SELECT_GRANTOR)
            {
                btn_select_grantor.setTag(checkList);
                btn_select_grantor.setText(text);
            }
        }
        else
        {
            // A null tag makes getUserIds return "", so an empty receiver or grantor list later
            // fails validation in getAddWriting.
            if(requestCode == StaticValues.GO_SELECT_RECEIVER)
            {
                btn_select_receiver.setTag(null);
                btn_select_receiver.setText(R.string.select_receiver);
            }
            else if(requestCode == StaticValues.GO_SELECT_REFERENCER)
            {
                btn_select_referencer.setTag(null);
                btn_select_referencer.setText(R.string.select_referencer);
            }
            // 승여권자
            else if(requestCode == StaticValues.GO_SELECT_GRANTOR) {
                btn_select_grantor.setTag(null);
                btn_select_grantor.setText(R.string.select_grantor);
            }
        }
    }

    /**
     * 수신 / 참조자 선택해서 설정된 사용자 ID 값 리턴
     * @return
     */
    public String getUserIds(int requestCode)
    {
        // Returns "" when the role has no selection or the code matches none of the three roles.
        String user_ids = "";

        if((requestCode == StaticValues.GO_SELECT_RECEIVER && btn_select_receiver.getTag() != null)
                || (requestCode == StaticValues.GO_SELECT_REFERENCER && btn_select_referencer.getTag() != null)
                || (requestCode == StaticValues.GO_SELECT_GRANTOR && btn_select_grantor.getTag() != null))
        {
            ArrayList<User> checkList = null;

            if(requestCode == StaticValues.GO_SELECT_RECEIVER)
                checkList = (ArrayList<User>) btn_select_receiver.getTag();
            else if(requestCode == StaticValues.GO_SELECT_REFERENCER)
                checkList = (ArrayList<User>) btn_select_referencer.getTag();
            else if(requestCode == StaticValues.GO_SELECT_GRANTOR)
                checkList = (ArrayList<User>) btn_select_grantor.getTag();

            // All three tag reads are guarded by the null checks above.
            if(checkList == null)  return "";

            for (int i = 0; i < checkList.size(); i++)
            {
                if (i > 0)  user_ids += ",";

                // Ids are joined by commas with none at the ends, so users with ids 4, 7 and 9
                // give "4,7,9".
                user_ids += checkList.get(i).getId();
            }
        }

        return user_ids;
    }

    /**
     * 수신 / 참조자 선택해서 설정된 사용자 리스트 리턴
     * @return
     */
    public ArrayList<User> getUserList(int requestCode)
    {
        // Starts as an empty list so callers get a usable list when the role has no selection.
        ArrayList<User> checkList = new ArrayList<User>();

        if((requestCode == StaticValues.GO_SELECT_RECEIVER && btn_select_receiver.getTag() != null)
            || (requestCode == StaticValues.GO_SELECT_REFERENCER && btn_select_referencer.getTag() != null)
            || (requestCode == StaticValues.GO_SELECT_GRANTOR && btn_select_grantor.getTag() != null))
        {
            // The tag's own list is returned rather than a copy, so changing it changes what the
            // button holds.
            if (requestCode == StaticValues.GO_SELECT_RECEIVER)
                checkList = (ArrayList<User>) btn_select_receiver.getTag();
            else if (requestCode == StaticValues.GO_SELECT_REFERENCER)
                checkList = (ArrayList<User>) btn_select_referencer.getTag();
            else if (requestCode == StaticValues.GO_SELECT_GRANTOR)
                checkList = (ArrayList<User>) btn_select_grantor.getTag();
        }

        return checkList;
    }

    /**
     * 이모티콘 선택 이벤트
     * @param emoticon
     */
    @Override
    public void onEmoticonSelected(Emoticon emoticon)
    {
        // Inserts the emoticon into the content field through the shared utility.
        emoticonUtil.insertEmoticon(et_content, emoticon);
    }
}
