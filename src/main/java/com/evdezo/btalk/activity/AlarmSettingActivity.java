/*
 * Shows and edits the notification preferences held in MainApplication.mPreferOptions: the master
 * alarm switch in the toolbar menu, sound, vibration, two popup modes, content display, a start
 * and end time, and five category checkboxes. initSettings is where stored values are copied into
 * the views. The popup, time and switch handlers write one value to mPreferOptions and then call
 * initSettings to redraw. The field pickerDialogMode is shared state: onClick sets it before
 * opening a dialog, so the shared callbacks onTimeSet and the list listener in showPickerDialog
 * know which preference to write. Category checkbox clicks are saved through saveCategoryType as a
 * pipe-joined code string.
 */
package com.evdezo.btalk.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmSettingActivity extends AppCompatActivity implements
	View.OnClickListener,
    TimePickerDialog.OnTimeSetListener
	,CompoundButton.OnCheckedChangeListener	                                // 체크
	{
	/**
	 * Set to this activity in onCreate and used as the Context for the time and list dialogs.
	 */
	private Context mContext;
	
	private CheckBox cb_category_type_1;
	private CheckBox cb_category_type_2;
	private CheckBox cb_category_type_3;
	private CheckBox cb_category_type_4;
	private CheckBox cb_category_type_5;

    private View view_alarm_setting;
    private View view_no_alarm_setting;

    /**
     * Master alarm switch inside the toolbar menu's action view; it stays null until
     * onCreateOptionsMenu runs, which is why initSettings checks it before use.
     */
    private SwitchCompat switchCompat;

    private SwitchCompat switch_sound;
    private SwitchCompat switch_vibrate;

    private View view_chatting_popup_alarm;
    private TextView tv_chatting_popup_alarm;
    private View view_writing_comment_popup_alarm;
    private TextView tv_writing_comment_popup_alarm;

    private SwitchCompat switch_alarm_content_show;
    private SwitchCompat switch_interruption_prohibition;

    private View view_start_time;
    private TextView tv_start_time;
    private View view_end_time;
    private TextView tv_end_time;

    /**
     * Tells the shared dialog callbacks which setting to write: "start" or "end" for the two time
     * dialogs, and "chatting_popup_alarm" or "writing_comment_popup_alarm" for the list dialog.
     * onClick sets it just before a dialog is shown.
     */
    private String pickerDialogMode = "start";
    /**
     * Both time dialogs are rebuilt by every initSettings call, so each opens at the currently
     * stored time.
     */
    private TimePickerDialog startTimePickerDialog;
    private TimePickerDialog endTimePickerDialog;
    /**
     * 24-hour hours and minutes only, so the date part of stored times is never shown.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		
		mContext = this;

        // 액션바
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        cb_category_type_1 = (CheckBox) findViewById(R.id.cb_category_type_1); 		// 체크박스 식별자
        cb_category_type_1.setOnClickListener(this);                                // 체크박스에 리스너 달기
        cb_category_type_2 = (CheckBox) findViewById(R.id.cb_category_type_2); 		// 체크박스 식별자
        cb_category_type_2.setOnClickListener(this);                                // 체크박스에 리스너 달기
        cb_category_type_3  = (CheckBox) findViewById(R.id.cb_category_type_3); 	// 체크박스 식별자
        cb_category_type_3.setOnClickListener(this);                                // 체크박스에 리스너 달기
        cb_category_type_4  = (CheckBox) findViewById(R.id.cb_category_type_4); 	// 체크박스 식별자
        cb_category_type_4.setOnClickListener(this);                                // 체크박스에 리스너 달기
        cb_category_type_5  = (CheckBox) findViewById(R.id.cb_category_type_5); 	// 체크박스 식별자
        cb_category_type_5.setOnClickListener(this);                                // 체크박스에 리스너 달기

        view_alarm_setting = findViewById(R.id.view_alarm_setting);
        view_no_alarm_setting = findViewById(R.id.view_no_alarm_setting);

        switch_sound = (SwitchCompat) findViewById(R.id.switch_sound);
        switch_vibrate  = (SwitchCompat) findViewById(R.id.switch_vibrate);

        view_chatting_popup_alarm = findViewById(R.id.view_chatting_popup_alarm);
        view_chatting_popup_alarm.setOnClickListener(this);
        tv_chatting_popup_alarm = (TextView) findViewById(R.id.tv_chatting_popup_alarm);

        view_writing_comment_popup_alarm = findViewById(R.id.view_writing_comment_popup_alarm);
        view_writing_comment_popup_alarm.setOnClickListener(this);
        tv_writing_comment_popup_alarm = (TextView) findViewById(R.id.tv_writing_comment_popup_alarm);

        switch_alarm_content_show = (SwitchCompat) findViewById(R.id.switch_alarm_content_show);
        switch_interruption_prohibition = (SwitchCompat) findViewById(R.id.switch_interruption_prohibition);

        view_start_time = findViewById(R.id.view_start_time);
        view_start_time.setOnClickListener(this);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        view_end_time = findViewById(R.id.view_end_time);
        view_end_time.setOnClickListener(this);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);

        // Views are filled before the switch listeners below are attached, so the initial
        // setChecked calls do not fire onCheckedChanged and write the loaded values back.
        initSettings();

        switch_sound.setOnCheckedChangeListener(this);
        switch_vibrate.setOnCheckedChangeListener(this);
        switch_alarm_content_show.setOnCheckedChangeListener(this);
        switch_interruption_prohibition.setOnCheckedChangeListener(this);
	}

	/**
	 * Rebuilds the whole screen from mPreferOptions; it runs at startup, after the menu is
	 * created, and after each popup, time or switch change. The alarm flag chooses which of the
	 * two panels is visible.
	 */
	public void initSettings(){
        boolean alarm = MainApplication.mPreferOptions.getAlarm();

        if(switchCompat != null)
            switchCompat.setChecked(alarm);

        if(alarm){
            view_alarm_setting.setVisibility(View.VISIBLE);
            view_no_alarm_setting.setVisibility(View.GONE);
        }else{
            view_alarm_setting.setVisibility(View.GONE);
            view_no_alarm_setting.setVisibility(View.VISIBLE);
        }

        switch_sound.setChecked(MainApplication.mPreferOptions.getSound());
        switch_vibrate.setChecked(MainApplication.mPreferOptions.getVibrate());

        // The stored mode is the position picked in showPickerDialog: 0 maps to always_show_short,
        // 1 to other_app_show_short, 2 to screen_off_show_short and 3 to not_show_short; any other
        // value leaves the label as it was.
        int chatting_popup_alarm = MainApplication.mPreferOptions.getChattingPopupAlarm();
        if(chatting_popup_alarm == 0)
            tv_chatting_popup_alarm.setText(getString(R.string.always_show_short));
        else if(chatting_popup_alarm == 1)
            tv_chatting_popup_alarm.setText(getString(R.string.other_app_show_short));
        else if(chatting_popup_alarm == 2)
            tv_chatting_popup_alarm.setText(getString(R.string.screen_off_show_short));
        else if(chatting_popup_alarm == 3)
            tv_chatting_popup_alarm.setText(getString(R.string.not_show_short));

        int writing_comment_popup_alarm = MainApplication.mPreferOptions.getWritingCommentPopupAlarm();
        if(writing_comment_popup_alarm == 0)
            tv_writing_comment_popup_alarm.setText(getString(R.string.always_show_short));
        else if(writing_comment_popup_alarm == 1)
            tv_writing_comment_popup_alarm.setText(getString(R.string.other_app_show_short));
        else if(writing_comment_popup_alarm == 2)
            tv_writing_comment_popup_alarm.setText(getString(R.string.screen_off_show_short));
        else if(writing_comment_popup_alarm == 3)
            tv_writing_comment_popup_alarm.setText(getString(R.string.not_show_short));

        switch_alarm_content_show.setChecked(MainApplication.mPreferOptions.getAlarmContentShow());
        switch_interruption_prohibition.setChecked(MainApplication.mPreferOptions.getInterruptionProhibition());

        // Stored times are epoch milliseconds, and only hour and minute are read. One Calendar is
        // reused: the end time overwrites it after the start values have been taken.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MainApplication.mPreferOptions.getStartTime());
        startTimePickerDialog = new TimePickerDialog(mContext, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        tv_start_time.setText(timeFormat.format(calendar.getTime()));

        calendar.setTimeInMillis(MainApplication.mPreferOptions.getEndTime());
        endTimePickerDialog = new TimePickerDialog(mContext, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        tv_end_time.setText(timeFormat.format(calendar.getTime()));

        // Each box is checked when its two-digit code appears in the stored string, e.g.
        // "01|03|05" checks boxes 1, 3 and 5 and leaves 2 and 4 clear. A null string checks all
        // five.
        String categoryType = MainApplication.mPreferOptions.getCategoryType();
        if(categoryType != null) {
            cb_category_type_1.setChecked(categoryType.contains("01"));
            cb_category_type_2.setChecked(categoryType.contains("02"));
            cb_category_type_3.setChecked(categoryType.contains("03"));
            cb_category_type_4.setChecked(categoryType.contains("04"));
            cb_category_type_5.setChecked(categoryType.contains("05"));
        }else{
            cb_category_type_1.setChecked(true);
            cb_category_type_2.setChecked(true);
            cb_category_type_3.setChecked(true);
            cb_category_type_4.setChecked(true);
            cb_category_type_5.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The master switch only exists once the menu is inflated, so its listener is attached
        // here and initSettings runs again to set its state.
        getMenuInflater().inflate(R.menu.menu_alarm_setting, menu);

        MenuItem item = menu.findItem(R.id.action_alarm);
        switchCompat = (SwitchCompat) item.getActionView().findViewById(R.id.switchCompat);
        switchCompat.setOnCheckedChangeListener(this);

        initSettings();

        return true;
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onClick(View v) {
		// Rows record the mode and then open their dialog. A category checkbox click arrives after
		// the box has toggled, so saveCategoryType reads the new state.
		switch (v.getId()) {
            case R.id.view_chatting_popup_alarm :
                pickerDialogMode = "chatting_popup_alarm";
                showPickerDialog();
                break;
            case R.id.view_writing_comment_popup_alarm :
                pickerDialogMode = "writing_comment_popup_alarm";
                showPickerDialog();
                break;
            case R.id.view_start_time :
                pickerDialogMode = "start";
                startTimePickerDialog.show();
                break;
            case R.id.view_end_time :
                pickerDialogMode = "end";
                endTimePickerDialog.show();
                break;
            case R.id.cb_category_type_1 :
            case R.id.cb_category_type_2 :
            case R.id.cb_category_type_3 :
            case R.id.cb_category_type_4 :
            case R.id.cb_category_type_5 :
                saveCategoryType();
                break;
		}
	}

    private void showPickerDialog(){
        // Offers the four popup modes. The tapped position (0 to 3) is stored as-is under
        // whichever popup setting pickerDialogMode names, matching the index mapping in
        // initSettings.
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);

        ab.setItems(new String[]{
                        getString(R.string.always_show),
                        getString(R.string.other_app_show),
                        getString(R.string.screen_off_show),
                        getString(R.string.not_show)}
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(pickerDialogMode.equals("chatting_popup_alarm"))
                            MainApplication.mPreferOptions.setChattingPopupAlarm(which);
                        else if(pickerDialogMode.equals("writing_comment_popup_alarm"))
                            MainApplication.mPreferOptions.setWritingCommentPopupAlarm(which);
                        // Redraws the labels with the value just stored.
                        initSettings();
                    }
                });
        ab.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Builds a timestamp of today's date at the chosen hour and minute, with seconds and
        // milliseconds left at the current clock values; e.g. picking 22:30 stores today at 22:30,
        // and only HH:mm is shown afterwards.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // Both time dialogs share this callback, so the mode set in onClick decides whether the
        // start or the end time is written.
        if(pickerDialogMode.equals("start"))
            MainApplication.mPreferOptions.setStartTime(calendar.getTimeInMillis());
        else if(pickerDialogMode.equals("end"))
            MainApplication.mPreferOptions.setEndTime(calendar.getTimeInMillis());

        initSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes its own preference, chosen by view id, and then initSettings redraws.
        // Calling setChecked with an unchanged value does not fire this listener again. Toggling
        // the menu switch also swaps the alarm and no-alarm panels.
        switch (buttonView.getId()) {
            case R.id.switch_sound:
                MainApplication.mPreferOptions.setSound(isChecked);
                break;
            case R.id.switch_vibrate:
                MainApplication.mPreferOptions.setVibrate(isChecked);
                break;
            case R.id.switch_alarm_content_show:
                MainApplication.mPreferOptions.setAlarmContentShow(isChecked);
                break;
            case R.id.switch_interruption_prohibition:
                MainApplication.mPreferOptions.setInterruptionProhibition(isChecked);
                break;
            case R.id.switchCompat:
                MainApplication.mPreferOptions.setAlarm(isChecked);
                break;
        }

        initSettings();
    }
	
	/**
	 * 카테고리 타입 저장
	 */
	private void saveCategoryType(){
		// Joins the codes of the checked boxes in box order with "|", adding the separator only
		// when something is already in the string; e.g. boxes 1, 3 and 5 give "01|03|05", and no
		// checked boxes give an empty string.
		String categoryType = "";
		if(cb_category_type_1.isChecked()){
			if(!categoryType.equals(""))
				categoryType += "|";
			categoryType += "01";
		}
		
		if(cb_category_type_2.isChecked()){
			if(!categoryType.equals(""))
				categoryType += "|";
			categoryType += "02";
		}
		
		if(cb_category_type_3.isChecked()){
			if(!categoryType.equals(""))
				categoryType += "|";
			categoryType += "03";
		}
		
		if(cb_category_type_4.isChecked()){
			if(!categoryType.equals(""))
				categoryType += "|";
			categoryType += "04";
		}
		
		if(cb_category_type_5.isChecked()){
			if(!categoryType.equals(""))
				categoryType += "|";
			categoryType += "05";
		}
		// Only the category string is saved here; initSettings is not called because the
		// checkboxes already show the new state.
		MainApplication.mPreferOptions.setCategoryType(categoryType);
	}
}
