/*
 * A dialog with a date picker and a 24-hour time picker, both looked up in onCreate, so they exist
 * only once the dialog is shown. OK turns the picked moment into a Calendar and compares it with
 * now. A moment that is not ahead raises a toast and leaves the dialog open; a moment ahead goes
 * to the listener and the dialog closes. Cancel just closes.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evdezo.btalk.R;
import com.evdezo.btalk.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 예약 전송: picks a date and time that lies ahead and hands it on as "yyyy-MM-dd HH:mm".
 */
public class ScheduledSendDialog extends Dialog implements View.OnClickListener {
    private OnDateTimeListener listener;
    private DatePicker dp_date;
    private TimePicker tp_time;

    public interface OnDateTimeListener {
        void onDateTimeSet(String dateTime);
    }

    public ScheduledSendDialog(Context context, OnDateTimeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scheduled_send);
        setContentView(R.layout.dialog_scheduled_send);
        dp_date = (DatePicker) findViewById(R.id.dp_date);
        tp_time = (TimePicker) findViewById(R.id.tp_time);
        // The time picker is forced into 24-hour mode, matching the HH pattern used when
        // formatting.
        tp_time.setIs24HourView(true);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            Calendar c = Calendar.getInstance();
            // DatePicker months are zero-based like Calendar's. Seconds are zeroed, so a time in
            // the current minute is already past. Example: at 10:30:15, picking 10:30 gives
            // 10:30:00, which fails the check.
            c.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), tp_time.getCurrentHour(), tp_time.getCurrentMinute(), 0);
            if (!c.after(Calendar.getInstance())) {
                ToastUtil.show(getContext(), getContext().getString(R.string.scheduled_send_past_msg));
                // Returning here skips dismiss(), so the user can correct the time.
                return;
            }
            listener.onDateTimeSet(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
        }
        // Reached by Cancel and by OK with a valid time.
        dismiss();
    }
}
