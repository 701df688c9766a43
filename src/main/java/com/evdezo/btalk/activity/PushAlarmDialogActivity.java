package com.evdezo.btalk.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.myUtils.StaticValues;

/**
 * Shows an alarm (extra "pushItem") from a beacon, a place or a push: title, message, sender and
 * attachment (an image for types 2 and 4, a file name for 3), and clears its notification.
 */
public class PushAlarmDialogActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alarm_dialog);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(StaticValues.NOTIFICATION_PUSH_ALARM_ID);

        PushAlarm item = (PushAlarm) getIntent().getSerializableExtra("pushItem");
        ImageLoader imageLoader = new ImageLoader(this, StaticValues.ImageType.Src);

        ((TextView) findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.tv_msg)).setText(item.getMsg());
        ((TextView) findViewById(R.id.tv_user_nm)).setText(item.getNickname());
        ImageView iv_profile = (ImageView) findViewById(R.id.iv_profile);
        if (item.getProfile_img() != null && !"".equals(item.getProfile_img())) {
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getProfile_img()), iv_profile);
        }

        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        TextView tv_file_nm = (TextView) findViewById(R.id.tv_file_nm);
        if ((item.getMsg_type() == 2 || item.getMsg_type() == 4) && item.getAttachment() != null) {
            iv_image.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getAttachment()), iv_image);
        } else if (item.getMsg_type() == 3) {
            tv_file_nm.setVisibility(View.VISIBLE);
            tv_file_nm.setText(item.getAttachment_nm());
        }

        ((Button) findViewById(R.id.btn_close)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
